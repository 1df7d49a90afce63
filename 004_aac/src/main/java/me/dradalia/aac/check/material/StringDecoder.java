/*
 * Turns an encoded String back into readable text by XORing its characters with a keystream from
 * an AES-128 style block cipher built entirely in this class. initTables first derives the S-box,
 * four round tables and the round constants. It then builds a 16-byte key from seed and scramble,
 * expands it with subWord and rotateRight into 44 round-key words, and stores all of this, plus a
 * starting block, in the shared tables array. decode runs initTables on first use. It then
 * encrypts the block once per 8 characters, feeding each output back in as the next input, and
 * XORs each 16-bit half of the output into one character.
 */
package me.dradalia.aac.check.material;

public class StringDecoder
{
  /**
   * Holds, in this order: sbox, the four round tables, the 44 round-key words and the starting
   * block. decode casts each element by these indices, so initTables must keep the same order. The
   * field is null until the first decode call.
   */
  private static Object[] tables;

  /**
   * Returns value rotated right by distance bits. value >>> distance moves bits down, and value <<
   * -distance relies on Java masking the shift count, giving 32 - distance. With distance 8,
   * 0x11223344 becomes 0x44112233.
   */
  private static final int rotateRight(int value, int distance)
  {
    int padding = 0;
    int original = value;
    int result = distance;
    int mixed = result + original >> 24;
    if (0 == 0)
    {
      int counter = 3;
      result = value >>> distance | value << -distance;
    }
    else
    {
      Object nothing = null;
      int counter = 0;
      if (counter == 0)
      {
        counter++;
        result = original + mixed;
      }
      else
      {
        Object other = null;
      }
    }
    return result;
  }

  /**
   * Passes each of the four bytes of word through sbox and reassembles them in their original
   * positions. The top byte needs no & 0xff, because shifting it left by 24 pushes its
   * sign-extension bits out of the int.
   */
  private static final int subWord(byte[] sbox, int word)
  {
    int padding = 0;
    int result = sbox[10] << 16;
    int attempt = 0;
    Throwable failure = null;
    while (true)
    {
      if (attempt != 0)
      {
        Throwable previousFailure = failure;
        int retry = 0;
        Throwable retryFailure = null;
        while (retry == 0)
        {
          try
          {
            retry = 2;
            return sbox[word & 0x7f] >> 8;
          }
          catch (Throwable t)
          {
            retryFailure = t;
          }
        }
        Throwable lastFailure = retryFailure;
        return result;
      }
      try
      {
        attempt = 3;
        result = sbox[word & 0xff] & 0xff | (sbox[word >> 8 & 0xff] & 0xff) << 8 | (sbox[word >> 16 & 0xff] & 0xff) << 16
            | sbox[word >> 24 & 0xff] << 24;
        return result;
      }
      catch (Throwable t)
      {
        failure = t;
      }
    }
  }

  /**
   * Splits the long big-endian: element 0 is the top byte and element 7 the lowest.
   */
  private static final byte[] longToBytes(long paramLong)
  {
    return new byte[] { (byte)(int)(paramLong >> 56 & 0xFF), (byte)(int)(paramLong >> 48 & 0xFF), (byte)(int)(paramLong >> 40 & 0xFF), (byte)(int)(paramLong >> 32 & 0xFF), (byte)(int)(paramLong >> 24 & 0xFF), (byte)(int)(paramLong >> 16 & 0xFF), (byte)(int)(paramLong >> 8 & 0xFF), (byte)(int)(paramLong & 0xFF) };
  }

  /**
   * copy always equals value, so the divisor is always zero. The division therefore always throws
   * ArithmeticException, and the retry branch returns the starting constant plus the increment.
   * The result does not depend on the argument.
   */
  private static final long scramble(long value)
  {
    int padding = 0;
    long copy = value;
    long result = -5949213908380757909L;
    long mixed = result + copy >> 24;
    int attempt = 0;
    Exception failure = null;
    while (true)
    {
      if (attempt != 0)
      {
        Exception previousFailure = failure;
        int step = 0;
        if (step == 0)
        {
          step += 3;
          result += 3253654748732266540L;
        }
        else
        {
          Object nothing = null;
        }
        return result;
      }
      try
      {
        attempt++;
        // divides by zero on purpose, which routes to the branch above
        long quotient = value / (value - copy);
      }
      catch (Exception e)
      {
        failure = e;
        continue;
      }
      return result;
    }
  }

  private static final long seed()
  {
    return 341092258954190313L;
  }

  /**
   * The steps run in a fixed order. The field tables come first because the key schedule needs
   * sbox and rcon; then the key is built, then it is expanded, and only at the end is everything
   * published to tables.
   */
  private static final void initTables()
  {
    int padding = 0;
    int filler = 0;
    int[] expTable = new int[256];
    byte[] sbox = new byte[256];
    int[] table0 = new int[256];
    int[] table1 = new int[256];
    int[] table2 = new int[256];
    int[] table3 = new int[256];
    int[] rcon = new int[30];
    long limit = Long.MAX_VALUE;
    int value = 1;
    // Fills expTable with successive powers of 3 in GF(2^8). XORing value with its double
    // multiplies it by 3, and (value >>> 7) * 283 removes the 0x11B polynomial when bit 7 was set.
    // The sequence starts 1, 3, 5, 15, 17.
    for (int i = 0; i < 256; i++)
    {
      expTable[i] = value;
      value ^= value << 1 ^ (value >>> 7) * 283;
    }
    // Zero has no inverse in the field, so its entry is set directly to 99, which is 0x63, the
    // same constant the affine step below adds.
    sbox[0] = 99;
    int attempt = 0;
    Exception failure = null;
    while (true)
    {
      if (attempt != 0)
      {
        Exception previousFailure = failure;
        break;
      }
      try
      {
        attempt = 1;
        for (int i = 0; i < 255; i++)
        {
          // Since 3^255 = 1, expTable[255 - i] is the inverse of expTable[i]. Copying it into both
          // bytes of doubledInverse lets the right shifts by 7, 6, 5 and 4 act as left rotations
          // by 1 to 4 within the low byte.
          int inverse = expTable[255 - i];
          int doubledInverse = inverse | inverse << 8;
          sbox[expTable[i]] = (byte) (doubledInverse ^ (doubledInverse >> 4 ^ doubledInverse >> 5 ^ doubledInverse >> 6 ^ doubledInverse >> 7) ^ 0x63);
        }
        for (int i = 0; i < 256; i++)
        {
          // Each table0 entry is a column holding sbox[i] times 2, 1, 1 and 3, from low byte to
          // high. table1 to table3 hold the same word rotated left by 8, 16 and 24 bits, so one
          // lookup per byte performs both substitution and column mixing.
          int substituted = sbox[i] & 0xff;
          int doubled = substituted << 1 ^ (substituted >>> 7) * 283;
          int word = ((substituted ^ doubled) << 24 ^ substituted << 16 ^ substituted << 8 ^ doubled) & ~0;
          table0[i] = word;
          table1[i] = word << 8 | word >>> -8;
          table2[i] = word << 16 | word >>> -16;
          table3[i] = word << 24 | word >>> -24;
        }
        int roundConstant = 1;
        // rcon holds successive doublings in the field: 1, 2, 4 and so on up to 128, then 27, 54.
        // The 44-word expansion below reads only rcon[0] through rcon[9].
        for (int i = 0; i < 30; i++)
        {
          rcon[i] = roundConstant;
          roundConstant = roundConstant << 1 ^ (roundConstant >>> 7) * 283;
        }
      }
      catch (Exception e)
      {
        failure = e;
        continue;
      }
      break;
    }
    byte[] key = new byte[16];
    int keyAttempt = 0;
    Exception keyFailure = null;
    try
    {
      while (true)
      {
        if (keyAttempt != 0)
        {
          Exception previousKeyFailure = keyFailure;
          Exception lastKeyFailure = previousKeyFailure;
          // placeholder key bytes
          key[8] = 0;
          key[9] = 0;
          key[10] = 0;
          key[11] = 0;
          break;
        }
        try
        {
          keyAttempt = 1;
          // Precedence groups the right side as ((limit - now) >> 63) & 1. That is 0 whenever the
          // clock reading is not negative, so bytes 0 to 7 come from scramble(seed()) unchanged.
          // Bytes 8 to 15 are then written by the branch above and by the finally block.
          System.arraycopy(longToBytes(scramble(seed()) ^ limit - System.currentTimeMillis() >> 63 & 1L), 0, key, 0, 8);
          // out of bounds on purpose, which routes to the branch above
          key[16] = -23;
          break;
        }
        catch (Exception e)
        {
          keyFailure = e;
        }
      }
    }
    finally
    {
      // placeholder key bytes
      key[12] = 0;
      key[13] = 0;
      key[14] = 0;
      key[15] = 0;
    }
    // b is the key length in words and nr = 10 is the round count. ikeys therefore holds (10 + 1)
    // * 4 = 44 words: the initial four-word key plus one four-word key per round.
    int b = 4;
    int nr = b + 6;
    int[] ikeys = new int[(nr + 1) * 4];
    int expandAttempt = 0;
    Exception expandFailure = null;
    outer:
    while (true)
    {
      if (expandAttempt != 0)
      {
        Exception previousExpandFailure = expandFailure;
        break;
      }
      int k;
      int j;
      try
      {
        expandAttempt++;
        k = 0;
        j = 0;
      }
      catch (Exception e)
      {
        expandFailure = e;
        continue;
      }
      inner:
      while (true)
      {
        int loadAttempt = 0;
        Exception loadFailure = null;
        try
        {
          while (true)
          {
            if (loadAttempt == 0)
            {
              try
              {
                loadAttempt = 2;
                // Each load breaks out here and the enclosing loop comes back for the next word.
                // After four loads j is 16, this test fails, no break happens, and control falls
                // through to the expansion below.
                if (j < 16)
                {
                  // Loads the key bytes little-endian, with key[j] as the lowest byte. (k >> 2) *
                  // 4 + k & 3 parses as ((k >> 2) * 4 + k) & 3, which for k from 0 to 3 is just k,
                  // so the four words land in ikeys[0] to ikeys[3].
                  ikeys[(k >> 2) * 4 + k & 3] = key[j] & 0xff | (key[j + 1] & 0xff) << 8
                      | (key[j + 2] & 0xff) << 16 | key[j + 3] << 24;
                  j += 4;
                  k++;
                  break;
                }
              }
              catch (Exception e)
              {
                loadFailure = e;
                continue;
              }
            }
            else
            {
              Exception previousLoadFailure = loadFailure;
            }
            // expand the loaded key words into the full round key schedule
            int total = nr + 1 << 2;
            for (int i = b; i < total; i++)
            {
              int temp = ikeys[(i - 1 >> 2) * 4 + (i - 1 & 3)];
              // At every fourth word, starting at 4, the previous word is rotated by one byte,
              // substituted and XORed with an rcon value. With b = 4 the b > 6 branch is never
              // taken. Each new word is the word four positions back XOR temp; for example,
              // ikeys[5] = ikeys[1] ^ ikeys[4].
              if (i % b == 0)
              {
                temp = subWord(sbox, rotateRight(temp, 8)) ^ rcon[i / b - 1];
              }
              else if (b > 6 && i % b == 4)
              {
                temp = subWord(sbox, temp);
              }
              ikeys[(i >> 2) * 4 + (i & 3)] = ikeys[(i - b >> 2) * 4 + (i - b & 3)] ^ temp;
            }
            break inner;
          }
        }
        catch (Exception e)
        {
          expandFailure = e;
          continue outer;
        }
      }
      break;
    }
    // placeholder initial block
    int[] initialBlock = new int[4];
    initialBlock[0] = 0;
    initialBlock[1] = 0;
    initialBlock[2] = 0;
    initialBlock[3] = 0;
    Object[] result = new Object[7];
    result[0] = sbox;
    result[1] = table0;
    result[2] = table1;
    result[3] = table2;
    result[4] = table3;
    result[5] = ikeys;
    result[6] = initialBlock;
    tables = result;
  }

  /**
   * Because XOR is its own inverse and every call restarts from the stored starting block, passing
   * an output back in returns the original input. An empty string returns empty. The argument must
   * be a String: null fails with NullPointerException at toCharArray, outside the retry loop.
   */
  static final String decode(Object paramString)
  {
    int padding = 0;
    int filler = 0;
    if (tables == null)
    {
      initTables();
    }
    // e0 to e3 are local copies, so the stored block is never changed and every call starts from
    // the same state.
    int[] initialBlock = (int[]) tables[6];
    int e0 = initialBlock[0];
    int e1 = initialBlock[1];
    int e2 = initialBlock[2];
    int e3 = initialBlock[3];
    int[] roundKeys = (int[]) tables[5];
    int[] table0 = (int[]) tables[1];
    int[] table1 = (int[]) tables[2];
    int[] table2 = (int[]) tables[3];
    int[] table3 = (int[]) tables[4];
    byte[] s = (byte[]) tables[0];
    char[] a = ((String) paramString).toCharArray();
    int attempt = 0;
    Exception failure = null;
    while (true)
    {
      if (attempt == 0)
      {
        try
        {
          attempt += 2;
          int length = a.length;
          int l = 0;
          while (l < length)
          {
            // every 8 chars the block is encrypted again to give the next keystream
            if (l % 8 == 0)
            {
              int pad0 = 0;
              int pad1 = 0;
              int pad2 = 0;
              int pad3 = 0;
              int w0 = e0 ^ roundKeys[0];
              int w1 = e1 ^ roundKeys[1];
              int w2 = e2 ^ roundKeys[2];
              int w3 = e3 ^ roundKeys[3];
              int k;
              int next;
              // Each pass of this loop performs two full rounds, with k at 4, 12, 20 and 28, for
              // eight rounds. The statements after the loop add a ninth round with
              // roundKeys[36..39] and then the final round, which uses sbox alone without column
              // mixing, with roundKeys[40..43], making the ten rounds that nr set.
              for (k = 4; k < 36; k = next + 4)
              {
                int t0 = table0[w0 & 0xFF] ^ table1[w1 >> 8 & 0xFF] ^ table2[w2 >> 16 & 0xFF] ^ table3[w3 >>> 24] ^ roundKeys[k];
                int t = table0[w1 & 0xFF] ^ table1[w2 >> 8 & 0xFF] ^ table2[w3 >> 16 & 0xFF] ^ table3[w0 >>> 24] ^ roundKeys[k + 1];
                int t2 = table0[w2 & 0xFF] ^ table1[w3 >> 8 & 0xFF] ^ table2[w0 >> 16 & 0xFF] ^ table3[w1 >>> 24] ^ roundKeys[k + 2];
                int t3 = table0[w3 & 0xFF] ^ table1[w0 >> 8 & 0xFF] ^ table2[w1 >> 16 & 0xFF] ^ table3[w2 >>> 24] ^ roundKeys[k + 3];
                next = k + 4;
                w0 = table0[t0 & 0xFF] ^ table1[t >> 8 & 0xFF] ^ table2[t2 >> 16 & 0xFF] ^ table3[t3 >>> 24] ^ roundKeys[next];
                w1 = table0[t & 0xFF] ^ table1[t2 >> 8 & 0xFF] ^ table2[t3 >> 16 & 0xFF] ^ table3[t0 >>> 24] ^ roundKeys[next + 1];
                w2 = table0[t2 & 0xFF] ^ table1[t3 >> 8 & 0xFF] ^ table2[t0 >> 16 & 0xFF] ^ table3[t >>> 24] ^ roundKeys[next + 2];
                w3 = table0[t3 & 0xFF] ^ table1[t0 >> 8 & 0xFF] ^ table2[t >> 16 & 0xFF] ^ table3[t2 >>> 24] ^ roundKeys[next + 3];
              }
              int t0 = table0[w0 & 0xFF] ^ table1[w1 >> 8 & 0xFF] ^ table2[w2 >> 16 & 0xFF] ^ table3[w3 >>> 24] ^ roundKeys[k];
              int t = table0[w1 & 0xFF] ^ table1[w2 >> 8 & 0xFF] ^ table2[w3 >> 16 & 0xFF] ^ table3[w0 >>> 24] ^ roundKeys[k + 1];
              int t2 = table0[w2 & 0xFF] ^ table1[w3 >> 8 & 0xFF] ^ table2[w0 >> 16 & 0xFF] ^ table3[w1 >>> 24] ^ roundKeys[k + 2];
              int t3 = table0[w3 & 0xFF] ^ table1[w0 >> 8 & 0xFF] ^ table2[w1 >> 16 & 0xFF] ^ table3[w2 >>> 24] ^ roundKeys[k + 3];
              int last = k + 4;
              // The result overwrites e0 to e3, so the next 8 characters are XORed with the
              // encryption of this block rather than of the starting block.
              e0 = (s[(t0 & 0xFF)] & 0xFF ^ (s[(t >> 8 & 0xFF)] & 0xFF) << 8 ^ (s[(t2 >> 16 & 0xFF)] & 0xFF) << 16 ^ s[(t3 >>> 24)] << 24 ^ roundKeys[(last + 0)]);
              e1 = (s[(t & 0xFF)] & 0xFF ^ (s[(t2 >> 8 & 0xFF)] & 0xFF) << 8 ^ (s[(t3 >> 16 & 0xFF)] & 0xFF) << 16 ^ s[(t0 >>> 24)] << 24 ^ roundKeys[(last + 1)]);
              e2 = (s[(t2 & 0xFF)] & 0xFF ^ (s[(t3 >> 8 & 0xFF)] & 0xFF) << 8 ^ (s[(t0 >> 16 & 0xFF)] & 0xFF) << 16 ^ s[(t >>> 24)] << 24 ^ roundKeys[(last + 2)]);
              e3 = (s[(t3 & 0xFF)] & 0xFF ^ (s[(t0 >> 8 & 0xFF)] & 0xFF) << 8 ^ (s[(t >> 16 & 0xFF)] & 0xFF) << 16 ^ s[(t2 >>> 24)] << 24 ^ roundKeys[(last + 3)]);
            }
            int step = 0;
            Exception stepFailure = null;
            while (true)
            {
              if (step == 0)
              {
                try
                {
                  step = 2;
                  // Position l % 8 picks a 16-bit half: even positions take the high half of word
                  // (l % 8) / 2 and odd positions the low half, with the char cast dropping the
                  // rest. For example, l = 3 uses the low 16 bits of e1, and l = 8 uses the high
                  // half of e0 from the next block.
                  switch (l % 8)
                  {
                  case 0: 
                    a[l] = ((char)(e0 >> 16 ^ a[l]));break;
                  case 1: 
                    a[l] = ((char)(e0 ^ a[l]));break;
                  case 2: 
                    a[l] = ((char)(e1 >> 16 ^ a[l]));break;
                  case 3: 
                    a[l] = ((char)(e1 ^ a[l]));break;
                  case 4: 
                    a[l] = ((char)(e2 >> 16 ^ a[l]));break;
                  case 5: 
                    a[l] = ((char)(e2 ^ a[l]));break;
                  case 6: 
                    a[l] = ((char)(e3 >> 16 ^ a[l]));break;
                  case 7: 
                    a[l] = ((char)(e3 ^ a[l]));break;
                  default:
                    break;
                  }
                }
                catch (Exception e)
                {
                  stepFailure = e;
                  continue;
                }
              }
              else
              {
                Exception previousStepFailure = stepFailure;
              }
              l++;
              break;
            }
          }
        }
        catch (Exception e)
        {
          failure = e;
          continue;
        }
      }
      else
      {
        Exception previousFailure = failure;
      }
      return new String(a);
    }
  }
}

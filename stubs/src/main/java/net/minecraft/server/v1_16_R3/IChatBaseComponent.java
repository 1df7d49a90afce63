// Stand-in for the Minecraft server's chat component: text from its JSON form ("text", "extra", plain strings).
package net.minecraft.server.v1_16_R3;

import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public interface IChatBaseComponent {
    /** The plain text of the component. */
    String getString();

    final class ChatSerializer {
        private ChatSerializer() {
        }

        /** Reads a component from its JSON form. */
        public static IChatBaseComponent a(String json) {
            Object tree = new Yaml().load(json);
            StringBuilder text = new StringBuilder();
            collect(tree, text);
            String plain = text.toString();
            return () -> plain;
        }

        private static void collect(Object node, StringBuilder text) {
            if (node instanceof String) {
                text.append(node);
            } else if (node instanceof List) {
                ((List<?>) node).forEach(part -> collect(part, text));
            } else if (node instanceof Map) {
                Map<?, ?> map = (Map<?, ?>) node;
                if (map.get("text") != null) {
                    text.append(map.get("text"));
                }
                if (map.get("extra") != null) {
                    collect(map.get("extra"), text);
                }
            }
        }
    }
}

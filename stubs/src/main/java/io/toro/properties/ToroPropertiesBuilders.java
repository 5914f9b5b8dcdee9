/*
 * Stand-in for the outside properties library that the plug-in imports: builds file-based
 * properties and chains of them.
 */
package io.toro.properties;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public final class ToroPropertiesBuilders {

    private ToroPropertiesBuilders() {
    }

    public static FileBuilder fileBased(Path path) {
        return new FileBuilder(path);
    }

    public static ChainBuilder chain(ToroProperties first) {
        return new ChainBuilder().next(first);
    }

    public static final class FileBuilder {

        private final Path path;

        private boolean autoSave;

        FileBuilder(Path path) {
            this.path = path;
        }

        public FileBuilder readOnly() {
            autoSave = false;
            return this;
        }

        public FileBuilder autoSave() {
            autoSave = true;
            return this;
        }

        public ToroProperties build() {
            return new ChainedProperties(List.of(new PropertiesFile(path, autoSave)));
        }
    }

    public static final class ChainBuilder {

        private final List<PropertiesFile> links = new ArrayList<>();

        public ChainBuilder next(ToroProperties properties) {
            links.addAll(((ChainedProperties) properties).links);
            return this;
        }

        public ToroProperties build() {
            return new ChainedProperties(links);
        }
    }
}

// Stand-in for the framework's MongoOSS (cn.cerc.db.mongo): the object storage, kept as files in the folder
// named by the setting oss.folder; a stored file is named by its URL below the setting oss.host.
package cn.cerc.db.mongo;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import cn.cerc.db.core.ServerConfig;
import cn.cerc.db.core.Utils;

public class MongoOSS {

    /** Removes the stored file of that URL (or name), if there is one. */
    public static void delete(String fileName) {
        if (Utils.isEmpty(fileName))
            return;
        String host = ServerConfig.getProperty("oss.host") + "/";
        String name = fileName.startsWith(host) ? fileName.substring(host.length()) : fileName;
        Path folder = Path.of(ServerConfig.getProperty("oss.folder")).toAbsolutePath().normalize();
        Path file = folder.resolve(name).normalize();
        try {
            if (file.startsWith(folder) && !file.equals(folder))
                Files.deleteIfExists(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

package com.ai.bss;

import com.ai.bss.example.ExampleHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.apache.solr.embedded.JettyConfig;
import org.apache.solr.embedded.JettySolrRunner;

/**
 * Starts, once per test JVM, a Solr on 127.0.0.1 and then the application with the global index
 * and transactional messages on, pointed at them. They stop when the JVM exits.
 */
public class TestServers {
    private static JettySolrRunner solr;

    public static synchronized void start() throws Exception {
        if (null == solr) {
            Path home = Files.createTempDirectory("solr-home");
            Path template = Paths.get(TestServers.class.getResource("/solr/solr.xml").toURI()).getParent();
            try (Stream<Path> paths = Files.walk(template)) {
                for (Path path : (Iterable<Path>) paths::iterator) {
                    Path target = home.resolve(template.relativize(path).toString());
                    if (Files.isDirectory(path)) {
                        Files.createDirectories(target);
                    } else {
                        Files.copy(path, target);
                    }
                }
            }
            System.setProperty("solr.log.dir", home.resolve("logs").toString());
            solr = new JettySolrRunner(home.toString(), JettyConfig.builder().setPort(0).build());
            solr.start();
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                try {
                    solr.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }));
            System.setProperty("global.index.solr.url", solr.getBaseUrl().toString());
            System.setProperty("global.index.enable", "true");
            System.setProperty("ec.mq.enable", "true");
        }
        ExampleHost.start();
    }
}

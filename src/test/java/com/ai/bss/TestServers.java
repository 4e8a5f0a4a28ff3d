/*
 * Starts an embedded Solr and an in-process RocketMQ name server and broker at most once per JVM,
 * and passes their addresses to the application as system properties before ExampleHost boots it.
 * The Solr home is copied into a temp directory that also holds the broker's store. Every call
 * ends with ExampleHost.start, so repeated calls still sign the user in.
 */
package com.ai.bss;

import com.ai.bss.example.ExampleHost;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Random;
import java.util.stream.Stream;

import org.apache.rocketmq.broker.BrokerController;
import org.apache.rocketmq.common.BrokerConfig;
import org.apache.rocketmq.common.MQVersion;
import org.apache.rocketmq.common.TopicConfig;
import org.apache.rocketmq.common.constant.PermName;
import org.apache.rocketmq.common.namesrv.NamesrvConfig;
import org.apache.rocketmq.namesrv.NamesrvController;
import org.apache.rocketmq.remoting.netty.NettyClientConfig;
import org.apache.rocketmq.remoting.netty.NettyServerConfig;
import org.apache.rocketmq.store.config.MessageStoreConfig;
import org.apache.solr.embedded.JettyConfig;
import org.apache.solr.embedded.JettySolrRunner;

/**
 * Starts, once per test JVM, a Solr and a RocketMQ name server and broker on 127.0.0.1, then the
 * application with the global index and transactional messages on, pointed at them. They stop
 * when the JVM exits.
 */
public class TestServers {
    /**
     * Null until the first start, so it also serves as the guard that keeps the servers from
     * starting twice.
     */
    private static JettySolrRunner solr;
    public static BrokerController broker;

    public static synchronized void start() throws Exception {
        if (null == solr) {
            Path home = Files.createTempDirectory("solr-home");
            // The directory holding solr.xml is the template, and its whole tree is copied so Solr
            // gets a writable home.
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
            // Set before start so Solr writes its logs inside the temp home.
            System.setProperty("solr.log.dir", home.resolve("logs").toString());
            // Port 0 lets Jetty pick a free port, and getBaseUrl later reports the real one.
            solr = new JettySolrRunner(home.toString(), JettyConfig.builder().setPort(0).build());
            solr.start();
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                try {
                    solr.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }));
            // All four are set before ExampleHost.start below, so the application starts with the
            // index and messaging on and pointed at these servers.
            System.setProperty("global.index.solr.url", solr.getBaseUrl().toString());
            System.setProperty("global.index.enable", "true");
            System.setProperty("ec.mq.enable", "true");
            System.setProperty("ec.mq.namesrv.addr", startBroker(home.toFile()));
        }
        ExampleHost.start();
    }

    /**
     * Starts a name server and one broker storing under the given directory, creates the
     * BSS_SHARDING_DATA topic and returns the name server address.
     */
    private static String startBroker(File store) throws Exception {
        // without it the broker registers as version 0 and no topic gets a route
        System.setProperty("rocketmq.remoting.version", Integer.toString(MQVersion.CURRENT_VERSION));
        NamesrvConfig namesrvConfig = new NamesrvConfig();
        namesrvConfig.setKvConfigPath(new File(store, "namesrv/kvConfig.json").getPath());
        namesrvConfig.setConfigStorePath(new File(store, "namesrv/namesrv.properties").getPath());
        NettyServerConfig namesrvNetty = new NettyServerConfig();
        namesrvNetty.setListenPort(0);
        NamesrvController namesrv = new NamesrvController(namesrvConfig, namesrvNetty);
        namesrv.initialize();
        namesrv.start();
        String namesrvAddr = "127.0.0.1:" + namesrv.getRemotingServer().localListenPort();

        BrokerConfig brokerConfig = new BrokerConfig();
        brokerConfig.setBrokerIP1("127.0.0.1");
        brokerConfig.setNamesrvAddr(namesrvAddr);
        NettyServerConfig brokerNetty = new NettyServerConfig();
        // below the ephemeral ports; the broker also listens on port - 2 and port + 1
        int port = 12000 + new Random().nextInt(20000);
        brokerNetty.setListenPort(port);
        MessageStoreConfig storeConfig = new MessageStoreConfig();
        storeConfig.setStorePathRootDir(new File(store, "broker").getPath());
        storeConfig.setStorePathCommitLog(new File(store, "broker/commitlog").getPath());
        // Commit log files of 4 MiB and consume queues of 10000 entries of 20 bytes keep the store
        // files small for tests.
        storeConfig.setMappedFileSizeCommitLog(4 * 1024 * 1024);
        storeConfig.setMappedFileSizeConsumeQueue(10000 * 20);
        storeConfig.setMaxHashSlotNum(10000);
        storeConfig.setMaxIndexNum(40000);
        storeConfig.setHaListenPort(port + 1);
        broker = new BrokerController(brokerConfig, brokerNetty, new NettyClientConfig(), storeConfig);
        broker.initialize();
        broker.start();
        // Four read queues and four write queues with read and write permission, created on the
        // running broker.
        broker.getTopicConfigManager().updateTopicConfig(new TopicConfig("BSS_SHARDING_DATA", 4, 4, PermName.PERM_READ | PermName.PERM_WRITE));
        // Registers with the name server now instead of waiting for the periodic report, so the
        // topic has a route when the application sends.
        broker.registerBrokerAll(true, false, true);
        return namesrvAddr;
    }
}

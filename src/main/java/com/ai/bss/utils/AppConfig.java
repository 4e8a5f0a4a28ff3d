/*
 * Starts a Spring annotation context that scans every component under com.ai.bss, loads
 * application.properties from the classpath and enables async method execution; main boots it
 * standalone.
 */
package com.ai.bss.utils;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.context.annotation.PropertySource;
import org.springframework.scheduling.annotation.EnableAsync;

@EnableAsync
@Configuration
@ComponentScan(basePackages = "com.ai.bss")
@PropertySource("classpath:/application.properties")
@DependsOn({"springApplicationContext", "initServiceConfig"})
public class AppConfig {

    public static void main(String[] args) {
        new AnnotationConfigApplicationContext(AppConfig.class);
    }

}

/*
 * Boots a JBoss kernel once for all tests and drives it through the MainDeployer MBean. Each test
 * writes a NitroxDeploy service descriptor into a temporary folder and deploys it. It then asks
 * MainDeployer which deployer class holds a folder. A separate JVM run of ServerStatus checks the
 * naming port.
 */
package com.m7.jboss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.jboss.Main;
import org.jboss.deployment.DeploymentInfo;
import org.jboss.mx.util.MBeanServerLocator;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Boots the kernel once and deploys descriptors of its own.
 */
public class NitroxDeployTest
{
    /**
     * Static because the kernel is booted once in boot() and shared by every test method.
     */
    private static MBeanServer mServer;

    @Rule
    public TemporaryFolder mTemp = new TemporaryFolder();

    @BeforeClass
    public static void boot()
        throws Exception
    {
        // Uses the stubs folder as JBoss home with the nitrox configuration, bound to the loopback
        // address.
        new Main().boot( new String[] { "-Djboss.home.dir=stubs", "-c", "nitrox", "-b", "127.0.0.1" } );
        mServer = MBeanServerLocator.locateJBoss();
    }

    @Test
    public void webappDeploysFirstSiteUntilStopped()
        throws Exception
    {
        // a plain path; . is the base itself
        File base = mTemp.newFolder( "base" );
        // The site list " . ,blog" names the base and then blog.
        URL descriptor = deploy( "webapp", base.getPath(), "<attribute name='SiteList'> . ,blog</attribute>" );
        assertEquals( NitroxWarDeployer.class, deployer( base ) );
        // The blog folder exists under base, yet no deployer holds it.
        assertNull( deployer( mTemp.newFolder( "base", "blog" ) ) );
        // Undeploying the descriptor must also take the base down, as the next assertion checks.
        call( "undeploy", descriptor );
        assertNull( deployer( base ) );
    }

    @Test
    public void siteUrlRules()
        throws Exception
    {
        // a URL without its trailing slash; Sites skips blank names; SiteList appends
        File shop = mTemp.newFolder( "shop" );
        deploy( "webapp", "file:" + shop.getParent(), "<attribute name='Sites'><s><site/><site name=' '/><site name='shop'/></s>"
            + "</attribute><attribute name='SiteList'>.</attribute>" );
        assertEquals( NitroxWarDeployer.class, deployer( shop ) );
    }

    @Test
    public void enterpriseDeploysBaseAndItsSiteModules()
        throws Exception
    {
        File shop = mTemp.newFolder( "shop" );
        File blog = mTemp.newFolder( "blog" );
        mTemp.newFolder( "META-INF" );
        // %s takes the next argument and %<s repeats the previous one, so formatting web twice
        // with "shop", "blog" gives shop/ with root shop, then blog/ with root blog.
        String web = "<module><web><web-uri>%s/</web-uri><context-root>%<s</context-root></web></module>";
        Files.writeString( mTemp.newFile( "META-INF/application.xml" ).toPath(), "<application>" + String.format( web + web, "shop", "blog" ) + "</application>" );
        deploy( "enterprise", mTemp.getRoot().getPath(), "<attribute name='Sites'><s><site name='shop'/><site name='blog'/></s></attribute>" );
        // The root is held as an enterprise app, and each site module inside it is held by the web
        // deployer.
        assertEquals( NitroxEarDeployer.class, deployer( mTemp.getRoot() ) );
        assertEquals( NitroxWarDeployer.class, deployer( shop ) );
        assertEquals( NitroxWarDeployer.class, deployer( blog ) );
    }

    @Test
    public void serverStatusPrintsWhetherStarted()
        throws Exception
    {
        // 1099 is the port the naming stub serves, so "true" is expected there; nothing is
        // expected to listen on port 1, which gives "false".
        assertEquals( "true", serverStatus( 1099 ) );
        assertEquals( "false", serverStatus( 1 ) );
    }

    private String serverStatus( int port )
        throws Exception
    {
        // Runs ServerStatus in a child JVM on the same classpath, allowing a security manager with
        // the given policy, and returns its trimmed standard output. readAllBytes blocks until the
        // child closes its output.
        return new String( new ProcessBuilder( System.getProperty( "java.home" ) + "/bin/java", "-Djava.security.manager=allow",
            "-Djava.security.policy=src/main/resources/server-status.policy", "-Djava.naming.provider.url=jnp://localhost:" + port,
            "-cp", System.getProperty( "java.class.path" ), ServerStatus.class.getName() ).start().getInputStream().readAllBytes() ).trim();
    }

    private URL deploy( String apptype, String url, String attributes )
        throws Exception
    {
        // A fresh temporary name per call keeps each descriptor's MBean name (test:file=...)
        // unique. The -service.xml suffix lets MainDeployer deploy it as a service descriptor.
        File file = File.createTempFile( "nitrox", "-service.xml", mTemp.getRoot() );
        Files.writeString( file.toPath(), "<server><mbean code='com.m7.jboss.NitroxDeploy' name='test:file=" + file.getName()
            + "'><attribute name='URL'>" + url + "</attribute><attribute name='Apptype'>" + apptype + "</attribute>" + attributes
            + "</mbean></server>" );
        URL descriptor = file.toURI().toURL();
        call( "deploy", descriptor );
        return descriptor;
    }

    /**
     * The class of the deployer that holds the folder as deployed, or null.
     */
    private Class deployer( File folder )
        throws Exception
    {
        URL url = folder.toURI().toURL();
        // isDeployed is asked first, so getDeployment's result is only cast and dereferenced for a
        // URL that is deployed.
        return (Boolean) call( "isDeployed", url ) ? ( (DeploymentInfo) call( "getDeployment", url ) ).deployer.getClass() : null;
    }

    private Object call( String operation, URL url )
        throws Exception
    {
        // Every call targets MainDeployer with a single URL argument, matching its URL-taking
        // deploy, undeploy, isDeployed and getDeployment operations.
        return mServer.invoke( new ObjectName( "jboss.system:service=MainDeployer" ), operation, new Object[] { url },
                               new String[] { "java.net.URL" } );
    }
}

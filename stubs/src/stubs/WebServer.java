/*
 * Only logs start and stop, unlike JBoss's container, which serves applications.
 */
package stubs;

import org.jboss.deployment.DeploymentInfo;
import org.jboss.deployment.SubDeployerSupport;

/**
 * Stand-in for JBoss's web container: logs each web application's start and stop.
 */
public class WebServer
    extends SubDeployerSupport
    implements WebServerMBean
{
    public void start( DeploymentInfo di )
    {
        log.info( "Started web application /" + di.shortName + " at " + di.url + " for " + di.deployer );
    }

    public void stop( DeploymentInfo di )
    {
        log.info( "Stopped web application /" + di.shortName );
    }
}

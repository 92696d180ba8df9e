package stubs;

import org.jboss.deployment.SubDeployerMBean;

/**
 * Management interface of WebServer, adding nothing.
 */
public interface WebServerMBean
    extends SubDeployerMBean
{
}

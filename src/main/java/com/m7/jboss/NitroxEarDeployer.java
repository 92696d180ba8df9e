/*
 * Deploys one base URL by forwarding each lifecycle step to the EARDeployer MBean, reusing
 * NitroxWarDeployer's URL check and forwarding.
 */
package com.m7.jboss;

import java.net.URL;
import java.util.Collections;

import javax.management.MBeanServer;

/**
 * Hands the base folder to JBoss's EAR deployer, so that a folder not named .ear is deployed.
 */
public class NitroxEarDeployer
    extends NitroxWarDeployer
{
    public NitroxEarDeployer( MBeanServer server, URL base )
    {
        super( server, Collections.singletonList( base ), "jboss.j2ee:service=EARDeployer" );
    }
}

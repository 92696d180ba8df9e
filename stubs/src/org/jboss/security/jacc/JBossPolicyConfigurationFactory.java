/*
 * Policy configurations ignore every call, unlike JBoss's, which record permissions.
 */
package org.jboss.security.jacc;

import java.lang.reflect.Proxy;

import javax.security.jacc.PolicyConfiguration;
import javax.security.jacc.PolicyConfigurationFactory;

/**
 * Stand-in for JBoss's JACC factory: its policy configurations hold nothing.
 */
public class JBossPolicyConfigurationFactory
    extends PolicyConfigurationFactory
{
    public PolicyConfiguration getPolicyConfiguration( String contextID, boolean remove )
    {
        return (PolicyConfiguration) Proxy.newProxyInstance( getClass().getClassLoader(),
            new Class[] { PolicyConfiguration.class }, ( proxy, method, args ) -> null );
    }

    public boolean inService( String contextID )
    {
        return false;
    }
}

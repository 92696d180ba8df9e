/*
 * Claims deployments whose URL is in a fixed list and passes each lifecycle step (init, create,
 * start, stop, destroy) to another deployer MBean. The MBean is named by a target string. The
 * public constructor targets the web server, and subclasses pick another. No state changes after
 * construction, so the list and target are read on every call.
 */
package com.m7.jboss;

import java.util.List;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.jboss.deployment.DeploymentException;
import org.jboss.deployment.DeploymentInfo;
import org.jboss.deployment.SubDeployer;

/**
 * Hands the deployments of its site URLs to JBoss's web deployer, so that a folder not named .war is
 * deployed.
 */
public class NitroxWarDeployer
    implements SubDeployer
{
    private MBeanServer mServer;

    /**
     * Matched by equals against DeploymentInfo.url, so only a URL equal to a listed one is
     * claimed.
     */
    private List mUrls;

    private String mTarget;

    public NitroxWarDeployer( MBeanServer server, List siteUrls )
    {
        this( server, siteUrls, "jboss.web:service=WebServer" );
    }

    /**
     * Hands each step to the deployer MBean named target.
     */
    protected NitroxWarDeployer( MBeanServer server, List urls, String target )
    {
        mServer = server;
        mUrls = urls;
        mTarget = target;
    }

    /**
     * Null, as this is no MBean; getSuffixes too, as it accepts by URL.
     */
    public ObjectName getServiceName()
    {
        return null;
    }

    public String[] getSuffixes()
    {
        return null;
    }

    public int getRelativeOrder()
    {
        return RELATIVE_ORDER_500;
    }

    public boolean accepts( DeploymentInfo di )
    {
        // Only the URL is checked: the deployment's type and contents play no part.
        return mUrls.contains( di.url );
    }

    public void init( DeploymentInfo di )
        throws DeploymentException
    {
        forward( "init", di );
    }

    public void create( DeploymentInfo di )
        throws DeploymentException
    {
        forward( "create", di );
    }

    public void start( DeploymentInfo di )
        throws DeploymentException
    {
        forward( "start", di );
    }

    public void stop( DeploymentInfo di )
        throws DeploymentException
    {
        forward( "stop", di );
    }

    public void destroy( DeploymentInfo di )
        throws DeploymentException
    {
        forward( "destroy", di );
    }

    private void forward( String step, DeploymentInfo di )
        throws DeploymentException
    {
        try
        {
            // The operation invoked has the step's own name and a single DeploymentInfo argument,
            // so the target must expose all five steps with that signature; the ObjectName is
            // parsed on each call, so a malformed target only fails here.
            mServer.invoke( new ObjectName( mTarget ), step, new Object[] { di }, new String[] { DeploymentInfo.class.getName() } );
        }
        catch( Exception e )
        {
            // Any failure is wrapped, including a DeploymentException thrown by the target and a
            // bad target name, and the message carries the step and the deployment URL.
            throw new DeploymentException( step + " failed: " + di.url, e );
        }
    }
}

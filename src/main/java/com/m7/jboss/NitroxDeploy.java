/*
 * Configures and runs a JBoss service MBean that turns a base URL plus a list of site paths into
 * site URLs and registers custom sub-deployers with the MainDeployer. The URL, app type and site
 * list are set as attributes before startService runs, because startService reads mUrl and
 * mSiteList. startService adds the deployers and may trigger a deploy, and stopService unregisters
 * whichever deployers are still held.
 */
package com.m7.jboss;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.management.ObjectName;

import org.jboss.system.ServiceMBeanSupport;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NitroxDeploy
    extends ServiceMBeanSupport
    implements NitroxDeployMBean
{
    private URL  mUrl;

    private String mAppType;

    private NitroxEarDeployer mEarDeployer;

    private NitroxWarDeployer mNitroxDeployer = null;

    /**
     * Both setSiteList and setSites append to this list, so entries from both accumulate and
     * duplicates are kept.
     */
    protected List mSiteList = Collections.synchronizedList( new ArrayList() );

    public String getApptype()
    {
        return mAppType;
    }

    public void setApptype( String appType )
    {
        mAppType = appType;
    }

    public String getURL()
    {
        return mUrl.toString();
    }

    public void setURL( String urlspec )
        throws MalformedURLException
    {
        try
        {
            String url = urlspec;
            char lastchar = url.charAt( url.length() - 1 );
            if( lastchar != File.separatorChar && lastchar != '/' )
            {
                url = url + '/';
            }
            mUrl = new URL( url );
        }
        catch( MalformedURLException e )
        {
            // A spec that fails as a URL, such as a plain filesystem path, is converted from the
            // original spec, so no trailing separator is added here.
            File file = new File( urlspec );
            mUrl = file.toURL();
        }
    }

    protected void startService()
        throws Exception
    {
        Iterator iter = mSiteList.iterator();
        ArrayList siteUrls = new ArrayList( mSiteList.size() );
        while( iter.hasNext() )
        {
            String sitePath = (String) iter.next();
            String site_url = mUrl.toString();
            // A site of "." refers to the base URL itself
            if( !".".equals( sitePath ) )
            {
                // For example, base "file:/d/app/" with site "web" gives "file:/d/app/web/" after
                // the slash check below.
                site_url += sitePath;
            }
            char lastchar = site_url.charAt( site_url.length() - 1 );
            if( lastchar != File.separatorChar && lastchar != '/' )
            {
                site_url += '/';
            }
            // A malformed site URL throws here and aborts startService before any deployer is
            // registered.
            siteUrls.add( new URL( site_url ) );
        }
        ObjectName mainDeployerObjectName = new ObjectName( "jboss.system:service=MainDeployer" );
        // The war deployer is registered only when there is at least one site, and for "webapp"
        // only the first site URL is deployed.
        if( siteUrls.size() > 0 )
        {
            mNitroxDeployer = new NitroxWarDeployer( getServer(), siteUrls );
            getServer().invoke( mainDeployerObjectName, "addDeployer", new Object[] { mNitroxDeployer },
                                new String[] { "org.jboss.deployment.SubDeployer" } );
            if( "webapp".equals( mAppType ) )
            {
                getServer().invoke( mainDeployerObjectName, "deploy", new Object[] { siteUrls.get( 0 ) },
                                    new String[] { "java.net.URL" } );
            }
        }
        // This branch is independent of the site list, so an "enterprise" service with sites
        // registers both deployers and deploys the base URL itself.
        if( "enterprise".equals( mAppType ) )
        {
            mEarDeployer = new NitroxEarDeployer( getServer(), mUrl );
            getServer().invoke( mainDeployerObjectName, "addDeployer", new Object[] { mEarDeployer },
                                new String[] { "org.jboss.deployment.SubDeployer" } );
            getServer().invoke( mainDeployerObjectName, "deploy", new Object[] { mUrl },
                                new String[] { "java.net.URL" } );
        }
    }

    protected void stopService()
        throws Exception
    {
        // Each deployer reference is cleared after removal so that a second stop does not try to
        // remove it again.
        if( mEarDeployer != null )
        {
            server.invoke( new ObjectName( "jboss.system:service=MainDeployer" ), "removeDeployer",
                           new Object[] { mEarDeployer }, new String[] { "org.jboss.deployment.SubDeployer" } );
            mEarDeployer = null;
        }
        if( mNitroxDeployer != null )
        {
            server.invoke( new ObjectName( "jboss.system:service=MainDeployer" ), "removeDeployer",
                           new Object[] { mNitroxDeployer }, new String[] { "org.jboss.deployment.SubDeployer" } );
            mNitroxDeployer = null;
        }
    }

    public void setSiteList( String sites )
    {
        // StringTokenizer skips empty tokens such as the one in "a,,b", but a blank token like " "
        // trims to "" and is still added. That empty path then resolves to the base URL, the same
        // as ".".
        StringTokenizer stok = new StringTokenizer( sites, "," );
        while( stok.hasMoreTokens() )
        {
            String site = stok.nextToken().trim();
            mSiteList.add( site );
        }
    }

    /**
     * Only child elements with a non-blank "name" attribute are added; text nodes and unnamed
     * elements are ignored.
     */
    public void setSites( Element elem )
    {
        NodeList list = elem.getChildNodes();
        for( int i = 0; i < list.getLength(); i++ )
        {
            Node node = list.item( i );
            if( node.getNodeType() == Node.ELEMENT_NODE )
            {
                NamedNodeMap nodeMap = node.getAttributes();
                String name = getNodeValue( nodeMap.getNamedItem( "name" ) );
                if( name != null )
                {
                    mSiteList.add( name );
                }
            }
        }
    }

    /**
     * Returns null for a missing attribute, a null value or a blank value; otherwise it returns
     * the value trimmed.
     */
    private String getNodeValue( Node node )
    {
        if( node == null )
        {
            return null;
        }
        String val = node.getNodeValue();
        if( val == null )
        {
            return null;
        }
        val = val.trim();
        if( val.length() == 0 )
        {
            return null;
        }
        return val;
    }
}

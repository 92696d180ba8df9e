/*
 * Management interface exposing the configuration setters and the URL getter, so the service can
 * be configured as an MBean.
 */
package com.m7.jboss;

import java.net.MalformedURLException;

import org.jboss.system.ServiceMBean;
import org.w3c.dom.Element;

public interface NitroxDeployMBean
    extends ServiceMBean
{
    public String getURL();

    public void setApptype( String apptype );

    public void setURL( String urlspec )
        throws MalformedURLException;

    public void setSiteList( String sites );

    public void setSites( Element elem );
}

/*
 * A command-line probe that looks up the JMX RMI adaptor through JNDI and reads the Started
 * attribute of the server MBean. It prints that value, or "false" if any step fails.
 */
package com.m7.jboss;

import java.rmi.RMISecurityManager;

import javax.management.ObjectName;
import javax.naming.InitialContext;

import org.jboss.jmx.adaptor.rmi.RMIAdaptor;

public class ServerStatus
{
    public static void main( String[] args )
    {
        String output = "false";
        try
        {
            if( System.getSecurityManager() == null )
            {
                System.setSecurityManager( new RMISecurityManager() );
            }
            InitialContext ic = new InitialContext();
            RMIAdaptor server = (RMIAdaptor) ic.lookup( "jmx/rmi/RMIAdaptor" );
            ObjectName name = new ObjectName( "jboss.system:type=Server" );
            Object result = server.getAttribute( name, "Started" );
            output = result.toString();
        }
        catch( Throwable t )
        {
            t.printStackTrace();
        }
        finally
        {
            // Printing in finally means exactly one line of output is written on both success and
            // failure, after any stack trace.
            System.out.println( output );
        }
    }
}

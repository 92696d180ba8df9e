/*
 * Starts a jnp naming server and binds a proxy that forwards RMIAdaptor calls to a JDK JMX
 * connection.
 */
package stubs;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.Collections;

import javax.management.remote.JMXConnector;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnectorServer;
import javax.naming.InitialContext;

import org.jboss.jmx.adaptor.rmi.RMIAdaptor;
import org.jboss.system.ServiceMBeanSupport;
import org.jboss.util.naming.Util;
import org.jnp.server.Main;
import org.jnp.server.NamingServer;

/**
 * Stand-in for JBoss's naming service and JMX adaptor: starts the jnp server, port 1099, and binds an
 * RMIAdaptor over the JDK's JMX connector, whose clients need stubs/ on their classpath.
 */
public class NamingService
    extends ServiceMBeanSupport
    implements NamingServiceMBean
{
    private RMIConnectorServer mConnector;

    protected void startService()
        throws Exception
    {
        NamingServer naming = new NamingServer();
        Main main = new Main();
        main.setNamingInfo( () -> naming );
        main.setBindAddress( System.getProperty( "jboss.bind.address" ) );
        main.start();
        mConnector = new RMIConnectorServer( new JMXServiceURL( "rmi", null, 0 ), Collections.singletonMap(
            RMIConnectorServer.RMI_SERVER_SOCKET_FACTORY_ATTRIBUTE, main.getServerSocketFactoryBean() ), getServer() );
        mConnector.start();
        JMXConnector client = mConnector.toJMXConnector( null );
        Util.bind( new InitialContext(), "jmx/rmi/RMIAdaptor", Proxy.newProxyInstance( getClass().getClassLoader(),
            new Class[] { RMIAdaptor.class }, (InvocationHandler & Serializable) ( proxy, method, args ) ->
            {
                // Runs before every call; a second connect on a connected JMXConnector has no
                // effect.
                client.connect();
                try
                {
                    return method.invoke( client.getMBeanServerConnection(), args );
                }
                catch( InvocationTargetException e )
                {
                    // Unwrapped, so callers see the connection's own exception.
                    throw e.getCause();
                }
            } ) );
    }
}

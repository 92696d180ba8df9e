package stubs;

import org.jboss.system.ServiceMBean;

/**
 * Management interface of NamingService, adding nothing.
 */
public interface NamingServiceMBean
    extends ServiceMBean
{
}

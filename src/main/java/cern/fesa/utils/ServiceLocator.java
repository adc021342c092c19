package cern.fesa.utils;

import cern.fesa.utils.test.MockServiceLocator;

import java.beans.Introspector;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Service Locator for the generated plugins. This implementation assumes the existence of a Spring
 * application context associated to the class path
 */
public class ServiceLocator {

  private static ApplicationContext applicationContext;

  /**
   * Read only once, when the class loads, so the property must be set before the first use of
   * ServiceLocator.
   */
  public static final String APPLICATION_CONTEXT_PROP = "APPLICATION_CONTEXT";

  /** Default application context is the pluginApplicationContext file */
  private static final String APPLICATION_CONTEXT = System.getProperty(APPLICATION_CONTEXT_PROP,
      "classpath*:pluginApplicationContext.xml");

  /**
   * Retrieves an instance of the Class type requested.
   * 
   * @param <T> the T class type
   * @param interfaceClass is the class used as parameter in order to obtain the type.
   * @return an instance of the requested type.
   */
  public static <T> T getService(Class<T> interfaceClass) {
    // The cast is unchecked, so a bean of another type fails with ClassCastException at the
    // caller's assignment, not here.
    return (T) getService(interfaceClass.getName());
  }

  /**
   * Obtains a Generated Class or Service using its INTERFACE name.<br>
   * First it looks in the mocked classes that have been set through the MockServiceLocator class.
   * 
   * @param interfaceName is the complete name of the interface. On some cases you can pass the
   *        SIMPLE NAME.
   * @return the service.
   */

  public static Object getService(String interfaceName) {

    // Only the simple name is kept, so "a.b.EventService" and "EventService" find the same bean.
    int lastDotPos = interfaceName.lastIndexOf(".");
    if (lastDotPos != -1) {
      interfaceName = interfaceName.substring(lastDotPos + 1);
    }

    return getServiceFromName(interfaceName);
  }

  /**
   * Looks up a bean by its decapitalized simple interface name, preferring a registered mock.
   */
  private static Object getServiceFromName(String interfaceName) {
    // "EventService" becomes "eventService", but "URLService" stays unchanged because its first
    // two letters are capitals.
    interfaceName = Introspector.decapitalize(interfaceName);

    // A registered mock wins and also avoids building the Spring context at all.
    Object mock = MockServiceLocator.getMockBean(interfaceName);
    if (mock != null) {
      return mock;
    }
    // if no mock bean is found look for it in the application context
    return getAppContext().getBean(interfaceName);
  }

  /**
   * Synchronized so concurrent first lookups build the context only once; later calls reuse it.
   */
  private static synchronized ApplicationContext getAppContext() {
    if (applicationContext == null) {
      Logger.getLogger(ServiceLocator.class).debug(
          "Creating the Spring context with " + APPLICATION_CONTEXT);
      Logger.getLogger("org.springframework.context.support.ClassPathXmlApplicationContext")
          .setLevel(Level.ALL);
      applicationContext = new ClassPathXmlApplicationContext(APPLICATION_CONTEXT);
    }
    return applicationContext;
  }

}

package cern.fesa.utils.test;

import java.beans.Introspector;
import java.util.HashMap;
import java.util.Map;

/**
 * Mock version for the generated plugins. This class is intended to setup mocks for generated
 * Services or Interfaces (Event Generated for instance). To mock the classes you create the mock
 * class using any framework (like JMockit) and then you register it with setMockBean.
 */
public final class MockServiceLocator {

  /** Contains the mocks set. */
  private static final Map<String, Object> mockBeans = new HashMap<String, Object>();

  /**
   * This method stores the generated mocks.
   * 
   * @param interfaceType is the class used to recover the name associated to the mocked instance.
   * @param bean is the mocked bean.
   */
  public static <T> void setMockBean(Class<T> interfaceType, T bean) {
    // Keys are built with the same decapitalization as ServiceLocator, so EventService is stored
    // as "eventService".
    String interfaceName = interfaceType.getSimpleName();
    interfaceName = Introspector.decapitalize(interfaceName);
    // The map is static and never cleared, so mocks stay registered across tests in one JVM. A
    // null bean makes lookups fall back to Spring.
    mockBeans.put(interfaceName, bean); // overwrite old mock
  }

  /**
   * Jumper method for returning the mocked objects stored in the mocked bean map.
   * 
   * @param interfaceName is the decapitalized simple name of the interface to recover.
   * @return null if no instance is found or the Instance of the mock requested.
   */
  public static Object getMockBean(String interfaceName) {
    // Expects the already decapitalized name.
    return mockBeans.get(interfaceName);
  }
}

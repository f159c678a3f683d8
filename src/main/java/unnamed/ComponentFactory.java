package unnamed;

import java.util.Set;

abstract class ComponentFactory extends BaseComponent {

    /**
     * Still abstract, so every subclass must implement it.
     */
    @Deprecated
    abstract Set<Class<?>> getRegisteredClasses();

    /**
     * Default registry entry; none unless overridden.
     */
    ComponentRegistry.RegistryEntry getDefaultRegistry() {return null;}

}

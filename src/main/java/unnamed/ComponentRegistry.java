package unnamed;

/**
 * Holds the registry entry type that ComponentFactory hands out.
 */
class ComponentRegistry {

    static class RegistryEntry {
    }
}

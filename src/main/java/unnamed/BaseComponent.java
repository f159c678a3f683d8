package unnamed;

/**
 * Base of ComponentFactory.
 */
abstract class BaseComponent {
}

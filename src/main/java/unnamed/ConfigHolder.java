/*
 * Holds one mutable ConfigValue reference in its public delegate field.
 */
package unnamed;

public final class ConfigHolder {

  public ConfigValue delegate;
}

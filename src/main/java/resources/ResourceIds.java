package resources;

/**
 * Abstract, so it cannot be instantiated directly; holds one static id.
 */
public abstract class ResourceIds {

  // Compiled Android resource id
  public static final int resourceId = 2131231858;

}

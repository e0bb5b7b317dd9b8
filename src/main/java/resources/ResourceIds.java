package resources;

import at.evterel.dampfguide.R;

/**
 * Abstract, so it cannot be instantiated directly; holds one static id.
 */
public abstract class ResourceIds {

  // Compiled Android resource id
  public static final int resourceId = R.id.resource_id;

}

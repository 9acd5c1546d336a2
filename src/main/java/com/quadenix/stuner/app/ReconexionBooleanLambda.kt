package com.quadenix.stuner.app

/**
 * Identity over Boolean: callers get back exactly the flag they passed.
 */
class ReconexionBooleanLambda : suspend (Boolean) -> Boolean {

  // Returns the flag unchanged
  override suspend fun invoke(p0: Boolean): Boolean = p0
}

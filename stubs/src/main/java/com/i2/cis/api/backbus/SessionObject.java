// Stands in for the integration host's SessionObject (com.i2.cis.api.backbus): the host's session
// handed to configure; the plug-ins do not use it.
package com.i2.cis.api.backbus;

public interface SessionObject
{
}

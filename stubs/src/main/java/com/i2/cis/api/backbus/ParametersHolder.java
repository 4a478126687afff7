// Stands in for the integration host's ParametersHolder (com.i2.cis.api.backbus).
package com.i2.cis.api.backbus;

import java.util.Map;

public interface ParametersHolder
{
	Map getParametersAsMap();
}

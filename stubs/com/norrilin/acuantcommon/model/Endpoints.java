// Stand-in for the document and face SDK (com.norrilin.*), which no registry serves: the service
// addresses of the configuration.
package com.norrilin.acuantcommon.model;

public class Endpoints {
    public String idEndpoint;
}

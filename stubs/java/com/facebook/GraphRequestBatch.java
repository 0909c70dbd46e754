// Stand-in for the Facebook SDK (a social service, not rebuilt).
package com.facebook;

import java.util.ArrayList;
import java.util.Arrays;

public class GraphRequestBatch extends ArrayList<GraphRequest> {

    public GraphRequestBatch(GraphRequest... requests) {
        super(Arrays.asList(requests));
    }
}

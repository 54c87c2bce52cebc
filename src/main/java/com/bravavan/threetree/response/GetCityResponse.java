/*
 * A recursive region tree: each node lists child nodes of its own type.
 */
package com.bravavan.threetree.response;

import java.util.ArrayList;

public class GetCityResponse {
    public String id;
    public String name;
    public ArrayList<GetCityResponse> children;
}

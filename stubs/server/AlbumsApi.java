// The app server replacement's albums, photographers and marks (Albums.*, Photographer.*).
package server;

import com.google.gson.JsonObject;

import java.util.Map;

public class AlbumsApi {
}

// The app server replacement's models and make-up artists (Mote*, MakeupArtist*).
package server;

import com.google.gson.JsonObject;

import java.util.Map;

public class DiscoverApi {
}

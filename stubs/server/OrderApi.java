// The app server replacement's orders (Order.*).
package server;

import com.google.gson.JsonObject;

import java.util.Map;

public class OrderApi {
}

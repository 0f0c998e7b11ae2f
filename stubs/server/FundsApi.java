// The app server replacement's wallet (UserFunds.*).
package server;

import com.google.gson.JsonObject;

import java.util.Map;

public class FundsApi {
}

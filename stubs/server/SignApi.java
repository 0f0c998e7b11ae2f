// The app server replacement's certification, uploads and signed albums (*.ViewAudit, *.SubmitAudit, File.Token, *.Add).
package server;

import com.google.gson.JsonObject;

import java.util.Map;

public class SignApi {
}

/*
 * Handles a new-session request in order: read the payload, create the session and register it,
 * run the BeginSessionActions on it, then answer with the session id and capabilities in the
 * client's dialect. The actions run after the session is stored in ActiveSessions and before the
 * answer is built, so the answer shows the capabilities as they stand after the actions.
 */
package org.openqa.selenium.remote.server;

import static com.google.common.net.MediaType.JSON_UTF_8;
import static java.net.HttpURLConnection.HTTP_OK;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

import org.openqa.selenium.remote.BeanToJsonConverter;
import org.openqa.selenium.remote.Dialect;
import org.openqa.selenium.remote.http.HttpRequest;
import org.openqa.selenium.remote.http.HttpResponse;

/**
 * POST /session. It replaces the host's handler of this name, as the project's jar comes first on
 * the classpath, so that the BeginSessionActions run on each new session before it is answered.
 */
class BeginSession implements CommandHandler {

  private final ActiveSessions allSessions;
  private final ActiveSessionFactory sessionFactory = new ActiveSessionFactory();

  public BeginSession(ActiveSessions allSessions) {
    this.allSessions = allSessions;
  }

  @Override
  public void execute(HttpRequest req, HttpResponse resp) throws IOException {
    String contentLength = req.getHeader("Content-Length");
    ActiveSession session;
    // A missing Content-Length means no size limit. The reader and the payload stay open until the
    // actions are done with the payload. A failure while creating the session or running the
    // actions propagates, and no response is written.
    try (Reader reader = new InputStreamReader(req.consumeContentStream(), req.getContentEncoding());
        NewSessionPayload payload = new NewSessionPayload(
            contentLength == null ? Long.MAX_VALUE : Long.parseLong(contentLength), reader)) {
      session = sessionFactory.createSession(payload);
      allSessions.put(session);
      new BeginSessionActions(session, payload).process();
    }

    String sessionId = session.getId().toString();
    // W3C clients get {"value": {"sessionId", "capabilities"}}; all other clients get the older
    // shape, with status 0 and the capabilities as the value.
    Object answer = session.getDownstreamDialect() == Dialect.W3C
        ? ImmutableMap.of("value",
            ImmutableMap.of("sessionId", sessionId, "capabilities", session.getCapabilities()))
        : ImmutableMap.of("status", 0, "sessionId", sessionId, "value", session.getCapabilities());
    byte[] content = new BeanToJsonConverter().convert(answer).getBytes(UTF_8);

    resp.setStatus(HTTP_OK);
    resp.setHeader("Cache-Control", "no-cache");
    resp.setHeader("Content-Type", JSON_UTF_8.toString());
    // Content-Length is the count of UTF-8 bytes, not of characters.
    resp.setHeader("Content-Length", String.valueOf(content.length));
    resp.setContent(content);
  }
}

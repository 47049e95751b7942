/*
 * Sends requests with Inquiry to a LocalServer that records the latest request's method, query,
 * body and the value of its X-Client header. An Inquiry is set up through chained setters for URL,
 * method, response handler, HTTP client, headers and parameters. It is then either run with an
 * InquiryListener, whose callback and result are read after StandInServer.settle, or executed with
 * executeSync, which returns the result directly. Each handler turns the reply body into its own
 * result: raw text, a JSONObject, a Gson-built object or SAX callbacks.
 */
package com.fendatra.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fendatra.LocalServer;
import com.fendatra.handler.BasicHandler;
import com.fendatra.handler.GsonHandler;
import com.fendatra.handler.JsonHandler;
import com.fendatra.handler.XmlHandler;
import com.fendatra.space.FendatraApplication;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xml.sax.Attributes;

import mobi.ixtevan.raylibrary.StandInServer;

/** Inquiries reach the server with their parameters; each handler parses the reply; errors reach the listener. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FendatraApplication.class)
public class InquiryTest {

    private LocalServer server;

    @Before
    public void startServer() throws Exception {
        // Names the header whose value the server records in server.header.
        server = new LocalServer("X-Client");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aGetAndAPostCarryTheirParametersAndTheListenerGetsTheReply() throws Exception {
        server.reply(200, "plain reply");
        Listener listener = new Listener();
        BasicHandler handler = new BasicHandler();
        Inquiry<String> get = new Inquiry<String>();
        // The method is given in lower case yet reaches the server as GET. The parameter holds a
        // space and an ampersand.
        get.setUrl(server.url("/search?lang=en")).setMethod("get").setResponseHandler(handler).setHttpClient(new DefaultHttpClient())
                .addRequestHeader("X-Client", "fendatra").addParam("q", "ray & co");
        get.setListener(listener).run();
        StandInServer.settle();
        assertEquals("GET", server.method);
        // The parameter is appended to the query already in the URL with &, and is form-encoded:
        // the space becomes + and the & becomes %26.
        assertEquals("lang=en&q=ray+%26+co", server.query);
        assertEquals("fendatra", server.header);
        assertEquals("done", listener.state);
        assertEquals("plain reply", handler.getResponse());
        assertEquals("plain reply", get.getResponse());

        Inquiry<String> post = new Inquiry<String>();
        post.setUrl(server.url("/save")).setMethod(BaseInquiry.TYPE_POST).setResponseHandler(new BasicHandler())
                .setHttpClient(new DefaultHttpClient()).addParam("name", "Omar");
        // There is no listener here; executeSync returns once the reply is in.
        post.executeSync();
        assertEquals("POST", server.method);
        // For POST the parameters travel in the body, not in the query.
        assertEquals("name=Omar", server.requestBody);
    }

    @Test
    public void eachHandlerParsesTheReplyForItsCaller() throws Exception {
        server.reply(200, "{\"name\": \"Alice\", \"age\": 34}");
        final JSONObject[] parsed = new JSONObject[1];
        request(new JsonHandler() {
            @Override
            public void parse(String response) throws Exception {
                parsed[0] = new JSONObject(response);
            }
        });
        assertEquals("Alice", parsed[0].getString("name"));

        // The empty braces make an anonymous subclass, whose generic superclass keeps Person at
        // runtime. A plain new GsonHandler<Person>() would carry no type argument.
        GsonHandler<Person> gson = new GsonHandler<Person>() {
        };
        request(gson);
        assertEquals("Alice", gson.getResult().name);
        assertEquals(34, gson.getResult().age);

        // The overload that takes a content type and bytes serves the XML.
        server.reply(200, "application/xml", "<people><person>Alice</person><person>Omar</person></people>".getBytes("UTF-8"));
        final List<String> people = new ArrayList<String>();
        request(new XmlHandler() {
            @Override
            public void fendatraStart(String uri, String localName, String qName, Attributes attributes) {
            }

            @Override
            public void fendatraEnd(String uri, String localName, String qName) {
                // This runs at each closing tag. As the assertion shows, get() then yields the
                // text of the element just closed.
                if ("person".equals(qName)) {
                    people.add(get());
                }
            }
        });
        assertEquals("[Alice, Omar]", people.toString());
    }

    @Test
    public void aServerErrorAndAnUnreachableHostReachTheErrorPath() throws Exception {
        // The HTML body cannot be parsed as JSON, so the error path runs.
        server.reply(500, "<html>Internal error</html>");
        Listener listener = new Listener();
        Inquiry<String> failing = new Inquiry<String>();
        failing.setUrl(server.url("/data")).setMethod("GET").setHttpClient(new DefaultHttpClient()).setResponseHandler(new JsonHandler() {
            @Override
            public void parse(String response) throws Exception {
                new JSONObject(response);
            }
        });
        failing.setListener(listener).run();
        StandInServer.settle();
        assertEquals("error", listener.state);
        assertNotNull(failing.getException());

        // The URL is taken before stopping, so the request goes to a port with nothing listening.
        String unreachable = server.url("/data");
        server.stop();
        Listener offline = new Listener();
        Inquiry<String> lost = new Inquiry<String>();
        lost.setUrl(unreachable).setMethod("GET").setHttpClient(new DefaultHttpClient()).setResponseHandler(new BasicHandler());
        lost.setListener(offline).run();
        StandInServer.settle();
        assertEquals("error", offline.state);
        assertNull(lost.getResponse());
        // A fresh server is started for the @After stop, since this one is already stopped.
        server = new LocalServer(null);
    }

    private void request(ResponseHandler<String> handler) {
        Inquiry<String> inquiry = new Inquiry<String>();
        inquiry.setUrl(server.url("/data")).setMethod("GET").setResponseHandler(handler).setHttpClient(new DefaultHttpClient());
        assertTrue(inquiry.executeSync() != null);
    }

    public static class Person {
        String name;
        int age;
    }

    private static class Listener implements InquiryListener<String> {
        /**
         * Holds only the latest callback, so "done" or "error" is the last one received.
         */
        String state;

        @Override
        public void onRequestStart(Inquiry<String> inquiry) {
            state = "started";
        }

        @Override
        public void onRequestDone(Inquiry<String> inquiry, ResponseHandler<String> result) {
            state = "done";
        }

        @Override
        public void onRequestError(Inquiry<String> inquiry) {
            state = "error";
        }
    }
}

/*
 * Builds an HTTP POST whose request line is replaced by a custom one that reports the full URI,
 * HTTP/1.1 and a method text carrying a path, and adds a fixed device header at construction.
 */
package net.sylelin.lab.soda.mms;

import java.net.URI;

import org.apache.http.HttpVersion;
import org.apache.http.ProtocolVersion;
import org.apache.http.RequestLine;
import org.apache.http.client.methods.HttpPost;

/**
 * LG U+ 문자 전송 요청을 위한 HttpMessage
 * 
 */
public final class LgUplusMmsPostRequest extends HttpPost
{
    private RequestLine requestLine = null;
    private URI       uri         = null;

    public LgUplusMmsPostRequest(final String uriString)
    {
        super(uriString);
        
        // The anonymous line reads the uri field only when called, and uri is set after it is
        // created, so getUri works once the constructor finishes.
        final LgUplusMmsPostRequest request = this;
        requestLine = new RequestLine()
        {
            @Override
            public final String getUri()
            {
                return request.uri.toString();
            }

            @Override
            public final ProtocolVersion getProtocolVersion()
            {
                return HttpVersion.HTTP_1_1;
            }

            @Override
            public final String getMethod()
            {
                // Besides the verb, this text holds a path and a trailing space.
                return "POST /lguplus_oms_mms "; // 경로 주의
            }
        };

        this.uri = URI.create(uriString);
        this.addHeader("Device-MCC_MNC", "45006");
    }

    /**
     * The fixed line is returned instead of one built from the request's own settings.
     */
    @Override
    public final RequestLine getRequestLine()
    {        
        return requestLine;
    }
}

/*
 * Adapts the composer and parser to Volley. The request object is composed into UTF-8 XML for the
 * body. The answer, either a byte array or a stream from StreamNetwork, is parsed into the
 * response class and handed to the listener. Builder fills one instance in place, and build
 * returns that instance.
 */
package com.fenrobex.ews.networking;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.fenrobex.android.jaxb.library.composer.Composer;
import com.fenrobex.android.jaxb.library.composer.providers.ProviderTypes;
import com.fenrobex.android.jaxb.library.parser.Parser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * A Volley request whose body is the composed request object and whose answer is parsed into the
 * response class. A streamed answer (ISNetworkResponse) is parsed straight from its stream.
 */
public class JaxbRequest<T> extends Request<T> {

    protected Response.Listener<T> mListener;
    protected Class<T> mResponseClass;
    protected ProviderTypes mParserType;
    protected Object mRequestObject;
    protected Composer mComposer;
    protected Parser mParser;

    protected JaxbRequest(int method, String url, Response.Listener<T> listener) {
        super(method, url, null);
        mListener = listener;
        // Caching is off, which matches the null cache entry passed to Response.success below.
        setShouldCache(false);
    }

    @Override
    public String getBodyContentType() {
        return "text/xml; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        // The body is composed anew on every call.
        return composeBody().getBytes(StandardCharsets.UTF_8);
    }

    protected String composeBody() {
        try {
            return mComposer.compose(mRequestObject);
        } catch (Exception e) {
            // A composer failure becomes an unchecked exception, since getBody cannot throw
            // checked ones; the message names the request object.
            throw new IllegalStateException("Cannot compose " + mRequestObject, e);
        }
    }

    @Override
    public Response<T> parseNetworkResponse(NetworkResponse response) {
        // The cast is needed because ISNetworkResponse hides data: read through the
        // NetworkResponse type, data would be the empty byte array that the subclass passes to
        // super.
        InputStream in = response instanceof ISNetworkResponse
                ? ((ISNetworkResponse) response).data
                : new ByteArrayInputStream(response.data);
        try {
            return Response.success(mParser.parse(in, mResponseClass), null);
        } catch (Exception e) {
            // Any parser exception, including one from a malformed answer, becomes a ParseError
            // instead of propagating.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // With a null listener the parsed result is dropped without notice.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    public static class Builder<T> {
        protected final JaxbRequest<T> mRequest;

        public Builder(int method, String url, Response.Listener<T> listener) {
            this(new JaxbRequest<>(method, url, listener));
        }

        /**
         * Lets a subclass builder supply its own request instance, as FileOutBuilder does.
         */
        protected Builder(JaxbRequest<T> request) {
            mRequest = request;
        }

        public Builder<T> setResponseClass(Class<T> responseClass) {
            mRequest.mResponseClass = responseClass;
            return this;
        }

        public Builder<T> setParserType(ProviderTypes parserType) {
            mRequest.mParserType = parserType;
            return this;
        }

        public Builder<T> setRequestObject(Object requestObject) {
            mRequest.mRequestObject = requestObject;
            return this;
        }

        public Builder<T> setComposer(Composer composer) {
            mRequest.mComposer = composer;
            return this;
        }

        public Builder<T> setParser(Parser parser) {
            mRequest.mParser = parser;
            return this;
        }

        public JaxbRequest<T> build() {
            return mRequest;
        }
    }
}

/* Stand-in for the Facebook Android SDK 3.x (sign-in service): a Graph API answer seen through a
 * typed interface. The Factory makes a proxy whose getters read the JSON object: getFooBar()
 * answers the value of the key "foo_bar". */
package com.facebook.model;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.json.JSONObject;

public interface GraphObject {

    JSONObject getInnerJSONObject();

    <T extends GraphObject> T cast(Class<T> graphObjectClass);

    final class Factory {

        private Factory() {
        }

        public static <T extends GraphObject> T create(JSONObject json, Class<T> graphObjectClass) {
            Object proxy = Proxy.newProxyInstance(graphObjectClass.getClassLoader(),
                    new Class<?>[] { graphObjectClass }, new JsonBackedHandler(json));
            return graphObjectClass.cast(proxy);
        }

        private static final class JsonBackedHandler implements InvocationHandler {

            private final JSONObject mJson;

            JsonBackedHandler(JSONObject json) {
                mJson = json;
            }

            @SuppressWarnings("unchecked")
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                String name = method.getName();
                if (method.getDeclaringClass() == Object.class) {
                    if (name.equals("equals")) {
                        return proxy == args[0];
                    }
                    if (name.equals("hashCode")) {
                        return System.identityHashCode(proxy);
                    }
                    return "GraphObject" + mJson;
                }
                if (name.equals("getInnerJSONObject")) {
                    return mJson;
                }
                if (name.equals("cast")) {
                    return create(mJson, (Class<GraphObject>) args[0]);
                }
                if (name.startsWith("get") && name.length() > 3 && (args == null || args.length == 0)) {
                    Object value = mJson.opt(keyOf(name.substring(3)));
                    if (value == null || value == JSONObject.NULL) {
                        return null;
                    }
                    if (method.getReturnType() == String.class) {
                        return value.toString();
                    }
                    // A JSON object or array read by a getter typed as a GraphObject or a list
                    // gives null in this stub, while the SDK's proxy wraps such values in a typed
                    // view.
                    return method.getReturnType().isInstance(value) ? value : null;
                }
                // A setter such as setFooBar throws here, while the SDK's proxy writes the value
                // into the JSON object.
                throw new UnsupportedOperationException(name);
            }

            /** "FirstName" gives "first_name", "Id" gives "id". */
            private static String keyOf(String property) {
                StringBuilder key = new StringBuilder();
                for (int i = 0; i < property.length(); i++) {
                    char c = property.charAt(i);
                    if (Character.isUpperCase(c)) {
                        if (i > 0) {
                            key.append('_');
                        }
                        key.append(Character.toLowerCase(c));
                    } else {
                        key.append(c);
                    }
                }
                return key.toString();
            }
        }
    }
}

/*
 * Converts Retrofit bodies with one Gson instance. Responses are parsed into the declared type.
 * When the factory was created with checkCode true, a parsed BaseEntity whose isSuccess() is false
 * becomes an IOException that carries its msg. Requests are converted only for String parameters,
 * which become UTF-8 plain-text bodies.
 */
package com.brivirel.sleep.retrofit.http;

import com.brivirel.sleep.retrofit.http.bean.BaseEntity;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Gson 数据解析器。
 * 请求：String 参数（multipart 的文字字段）按纯文本发送。
 * 返回：按声明的类型解析；checkCode 为 true 时，code 不成功的 BaseEntity 作为错误交给 onError，
 * 为 false 时原样交给 onNext，由调用处判断 isSuccess()。
 */
public class MGsonConverterFactory extends Converter.Factory {

    private static final MediaType MEDIA_TYPE_TEXT = MediaType.get("text/plain; charset=UTF-8");

    private final Gson mGson = new Gson();
    private final boolean mCheckCode;

    private MGsonConverterFactory(boolean checkCode) {
        mCheckCode = checkCode;
    }

    public static MGsonConverterFactory create(boolean checkCode) {
        return new MGsonConverterFactory(checkCode);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // The adapter is looked up once per declared type, when Retrofit asks for the converter,
        // and every call of that type reuses it.
        TypeAdapter<?> adapter = mGson.getAdapter(TypeToken.get(type));
        return (Converter<ResponseBody, Object>) body -> {
            try {
                Object value = adapter.read(mGson.newJsonReader(body.charStream()));
                // Only BaseEntity results are checked, so a BaseModel with a failing Code passes
                // through. For example, {"code":9999,"msg":"x"} with checkCode true fails the call
                // with IOException("x").
                if (mCheckCode && value instanceof BaseEntity && !((BaseEntity<?>) value).isSuccess()) {
                    throw new IOException(((BaseEntity<?>) value).getMsg());
                }
                return value;
            } finally {
                // Closing in finally releases the connection even when parsing or the code check
                // throws.
                body.close();
            }
        };
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        if (type == String.class) {
            return (Converter<String, RequestBody>) value -> RequestBody.create(MEDIA_TYPE_TEXT, value);
        }
        // Returning null for other types lets Retrofit ask the next converter factory.
        return null;
    }
}

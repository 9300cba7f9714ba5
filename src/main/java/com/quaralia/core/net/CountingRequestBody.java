package com.quaralia.core.net;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * 给网络请求body套一层的封装类，写出时统计已写字节数。
 */
public class CountingRequestBody extends RequestBody {
	private RequestBody _body = null;

	private BufferedSink _counterSink = null;

	@Override
	public MediaType contentType() {
		return _body.contentType();
	}

	@Override
	public long contentLength() throws IOException {
		return _body.contentLength();
	}

	@Override
	public void writeTo(BufferedSink sink) throws IOException {
		if (_counterSink == null) {
			_counterSink = Okio.buffer(wrapSink(sink));
		}

		_body.writeTo(_counterSink);
		_counterSink.flush();
	}

	private Sink wrapSink(Sink sink) {
		return new ForwardingSink(sink) {
			long bytesWritten = 0L;
			long contentLength = 0L;

			@Override
			public void write(Buffer source, long byteCount) throws IOException {
				super.write(source, byteCount);
				if (contentLength == 0L) {
					// 首次写入后读取总长度
					contentLength = contentLength();
				}
				bytesWritten += byteCount;
			}
		};
	}

	/**
	 * 以文件为内容的请求体
	 */
	public static CountingRequestBody fromFile(MediaType mediaType, File file) {
		CountingRequestBody body = new CountingRequestBody();
		body._body = RequestBody.create(mediaType, file);
		return body;
	}
}

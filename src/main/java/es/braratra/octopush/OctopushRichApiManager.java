/*
 * Sends rich message requests through a Retrofit client whose JSON goes through Gson: one message
 * by hash, a list by filter, and an update that marks a message by ID. Each public method builds a
 * request, enqueues it, and maps the response list onto the caller's callback, turning empty
 * answers into a no-data error where one result is expected. The Retrofit instance and API proxy
 * are static, built on first use and shared by all instances, so OctopushSession must already hold
 * a context when the first call is made.
 */
package es.braratra.octopush;

import android.support.annotation.NonNull;

import java.util.List;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@SuppressWarnings("all")
public class OctopushRichApiManager {

	/**
	 * Built once from the session's base URL, so an endpoint read later has no effect on this
	 * client.
	 */
	private static Retrofit service;

	private static Retrofit getService() {
		if (service == null) {
			service = new Retrofit.Builder().baseUrl(OctopushSession.getInstance().getBaseUrl()).addConverterFactory(GsonConverterFactory.create()).client(HttpUtil.loggerInterceptor()).build();
		}

		return service;
	}

	/**
	 * Proxy created from the cached Retrofit and reused by every call.
	 */
	private static OctopushRichAPI apiInterface;

	private static OctopushRichAPI getAPIInterface() {

		if (apiInterface == null) {
			apiInterface = getService().create(OctopushRichAPI.class);
		}

		return apiInterface;
	}

	public OctopushRichApiManager() {

	}

	/**
	 * Sends the hash, the device UUID re-read from preferences, the app key and the language; the
	 * answer is a list even though a single message is passed on.
	 */
	public void getRichContent(String hash, String lang, @NonNull final OctopushCallback.Single<OctopushRichMessage> octopushCallback) {
		Call<List<OctopushRichMessage>> getRichContentApiCall = getAPIInterface().getRichContentById(hash, OctopushSession.getInstance().getDeviceUUID(true), OctopushSession.getInstance().getAppKey(), lang);

		getRichContentApiCall.enqueue(new OctopushWsCallback<OctopushRichMessage>() {
			@Override
			void onSuccess(List<OctopushRichMessage> octopushRichContentList) {
				// Null list, empty list and a null first element all give CODE_ERROR_NO_DATA with
				// the empty_response_error text; elements after the first are ignored.
				if ((octopushRichContentList != null) && !octopushRichContentList.isEmpty() && (octopushRichContentList.get(0) != null)) {
					octopushCallback.onSuccess(octopushRichContentList.get(0));
				} else {
					octopushCallback.onError(new OctopushError(OctopushConstants.CODE_ERROR_NO_DATA, OctopushSession.getInstance().getOctopushContext().getString(R.string.empty_response_error)));
				}
			}

			@Override
			void onError(OctopushError octopushError) {

				octopushCallback.onError(octopushError);
			}
		});
	}

	/**
	 * The filter is wrapped in a request DTO; the whole list goes to the callback.
	 */
	public void getRichContentUsingFilter(OctopushRichFilter octopushRichFilter, @NonNull final OctopushCallback.Multiple<OctopushRichMessage> octopushCallback) {
		OctopushRichFilterRequestDTO octopushRichFilterRequestDTO = new OctopushRichFilterRequestDTO(octopushRichFilter);

		Call<List<OctopushRichMessage>> getRichContentWithFilterApiCall = getAPIInterface().getRichContentWithFilter(octopushRichFilterRequestDTO);

				getRichContentWithFilterApiCall.enqueue(new OctopushWsCallback<OctopushRichMessage>() {

					@Override
					void onSuccess(List<OctopushRichMessage> responseBody) {
						// Only the list itself is checked, so null entries inside it are passed on
						// unchanged.
						if ((responseBody != null) && !responseBody.isEmpty()) {
							octopushCallback.onSuccess(responseBody);
						} else {
							octopushCallback.onError(new OctopushError(OctopushConstants.CODE_ERROR_NO_DATA, OctopushSession.getInstance().getOctopushContext().getString(R.string.empty_response_error)));
						}
					}

					@Override
					void onError(OctopushError octopushError) {
						octopushCallback.onError(octopushError);
					}
				});
	}

	/**
	 * The request DTO is built from the message ID with the flag true.
	 */
	public void updateRichMessage(String idMobilePush, @NonNull final  OctopushCallback.Empty octopushCallback) {
		OctopushRichFilterRequestDTO octopushRichFilterRequestDTO = new OctopushRichFilterRequestDTO(idMobilePush, true);

		Call<List<OctopushRichMessage>> updateRichMessageApiCall = getAPIInterface().updateRichMessage(octopushRichFilterRequestDTO);

		updateRichMessageApiCall.enqueue(new OctopushWsCallback<OctopushRichMessage>() {

			@Override
			void onSuccess(List<OctopushRichMessage> responseBody) {
				// The response body is ignored: any successful answer, empty list included, is
				// reported as success.
				octopushCallback.onSuccess();
			}

			@Override
			void onError(OctopushError octopushError) {
				octopushCallback.onError(octopushError);
			}
		});
	}
}

/*
 * Reads and writes segments through a Retrofit client whose JSON goes through Gson: list all,
 * fetch one by tracking value, and send a list through two endpoints. Each method builds an
 * OctopushSegmentRequestDTO, enqueues the call and forwards the outcome to the caller's callback.
 * The Retrofit instance and proxy are static, built lazily on first use from the session's base
 * URL and kept separate from the other API managers' clients.
 */
package es.braratra.octopush;

import android.support.annotation.NonNull;

import java.util.List;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@SuppressWarnings("all")
public class OctopushSegmentApiManager {

	/**
	 * Created once; the base URL is read from OctopushSession only on this first build.
	 */
	private static Retrofit service;

	private static Retrofit getService() {
		if (service == null) {
			service = new Retrofit.Builder().baseUrl(OctopushSession.getInstance().getBaseUrl()).addConverterFactory(GsonConverterFactory.create()).client(HttpUtil.loggerInterceptor()).build();
		}

		return service;
	}

	/**
	 * Cached proxy shared by every instance of this manager.
	 */
	private static OctopushSegmentApi apiInterface;

	private static OctopushSegmentApi getAPIInterface() {

		if (apiInterface == null) {
			apiInterface = getService().create(OctopushSegmentApi.class);
		}

		return apiInterface;
	}

	public OctopushSegmentApiManager(){

	}

	/**
	 * The request DTO has no segments; the body is passed on as it comes, so the callback may
	 * receive null or an empty list.
	 */
	public void getSegments(@NonNull final OctopushCallback.Multiple<OctopushSegment> octopushCallback) {

		OctopushSegmentRequestDTO octopushSegmentRequestDTO = new OctopushSegmentRequestDTO();

		Call<List<OctopushSegment>> getSegmentsApiCall = getAPIInterface().getSegments(octopushSegmentRequestDTO);

		getSegmentsApiCall.enqueue(new OctopushWsCallback<OctopushSegment>() {

			@Override
			void onSuccess(List<OctopushSegment> responseBody) {
				octopushCallback.onSuccess(responseBody);
			}

			@Override
			void onError(OctopushError octopushError) {
				octopushCallback.onError(octopushError);
			}
		});
	}

	/**
	 * The tracking value is sent next to an empty request DTO, and only the first returned segment
	 * is used.
	 */
	public void getSegment(String tracking, @NonNull final OctopushCallback.Single<OctopushSegment> octopushCallback) {

		OctopushSegmentRequestDTO octopushSegmentRequestDTO = new OctopushSegmentRequestDTO();

		Call<List<OctopushSegment>> getSegmentsApiCall = getAPIInterface().getSegment(octopushSegmentRequestDTO, tracking);

		getSegmentsApiCall.enqueue(new OctopushWsCallback<OctopushSegment>() {

			@Override
			void onSuccess(List<OctopushSegment> responseBody) {
				// Null or empty answers become a CODE_ERROR_NO_DATA error; a null first element is
				// passed on to onSuccess.
				if(responseBody != null && !responseBody.isEmpty()) {
					octopushCallback.onSuccess(responseBody.get(0));
				}else{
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
	 * Same request shape as setSegments; only the API method that receives it differs.
	 */
	public void setAllSegments(List<OctopushSegment> segments, @NonNull final OctopushCallback.Multiple<OctopushSegment> octopushCallback) {
		OctopushSegmentRequestDTO octopushSegmentRequestDTO = new OctopushSegmentRequestDTO(segments);

		Call<List<OctopushSegment>> setAllSegmentsAPICall  = getAPIInterface().setAllSegments(octopushSegmentRequestDTO);

		setAllSegmentsAPICall.enqueue(new OctopushWsCallback<OctopushSegment>() {

			@Override
			void onSuccess(List<OctopushSegment> responseBody) {
				octopushCallback.onSuccess(responseBody);
			}

			@Override
			void onError(OctopushError octopushError) {
				octopushCallback.onError(octopushError);
			}
		});
	}

	/**
	 * The callback receives whatever list the server returns, unchecked.
	 */
	public void setSegments(List<OctopushSegment> segments, @NonNull final OctopushCallback.Multiple<OctopushSegment> octopushCallback) {
		OctopushSegmentRequestDTO octopushSegmentRequestDTO = new OctopushSegmentRequestDTO(segments);

		Call<List<OctopushSegment>> setSegmentAPICall  = getAPIInterface().setSegments(octopushSegmentRequestDTO);

		setSegmentAPICall.enqueue(new OctopushWsCallback<OctopushSegment>() {

			@Override
			void onSuccess(List<OctopushSegment> responseBody) {
				octopushCallback.onSuccess(responseBody);
			}

			@Override
			void onError(OctopushError octopushError) {
				octopushCallback.onError(octopushError);
			}
		});
	}
}

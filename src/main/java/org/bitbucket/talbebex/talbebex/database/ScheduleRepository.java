/*
 * Keeps the live stream program list in memory, in a serialized private file and on the server,
 * behind one instance made by initialize. Loads run on worker threads: loadSchedule answers from
 * memory, else from the saved file while it is not stale, else fetches XML with KTvRequest, parses
 * it with ParserXML, stores the list, saves it and notifies. requestSchedule queues a listener and
 * starts a load only when none is running. notifySubscribers drains the queue under the instance
 * lock and clears mIsProcessing, so every queued listener is answered once by the load that ends
 * next.
 */
package org.bitbucket.talbebex.talbebex.database;

import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import okhttp3.ResponseBody;

import org.bitbucket.talbebex.talbebex.fragments.RequestStateCallback;
import org.bitbucket.talbebex.talbebex.fragments.live_stream.model.ParsedXmlSchedule;
import org.bitbucket.talbebex.talbebex.fragments.live_stream.model.ProgramItem;
import org.bitbucket.talbebex.talbebex.rest.requests.KTvRequest;
import org.bitbucket.talbebex.talbebex.utils.Constants;
import org.bitbucket.talbebex.talbebex.utils.ParserXML;
import org.bitbucket.talbebex.talbebex.utils.TimeConverter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * This class represents all hybrid data storage of live stream schedule items.
 * The model may reside in the in-memory cache, in a local file or on the remote server.
*/
public class ScheduleRepository {

    private static ScheduleRepository sInstance;

    private Context           mContext;
    /**
     * Set true by loadSchedule and cleared only by notifySubscribers; while true, requestSchedule
     * only queues its listener.
     */
    private boolean           mIsProcessing = false;
    /**
     * Null until a load succeeds; once it holds items, every later loadSchedule answers from it
     * without reading the file or checking staleness.
     */
    private List<ProgramItem> mProgramItems = null;
    /** Guarded by this repository's lock, as requests and notifications come on any thread. */
    private List<RequestStateCallback> mSubscribePresenters = new LinkedList<>();

    /**
     * A second call throws, and getInstance throws until this has run.
     */
    public static void initialize(Context context) {
        if (sInstance != null) {
            throw new IllegalStateException("Already initialized");
        }
        sInstance = new ScheduleRepository(context);
    }


    /**
     * The first load starts here on its own thread, so the constructor returns at once;
     * mIsProcessing turns true only when that thread reaches loadSchedule.
     */
    private ScheduleRepository(Context context) {
        mContext = context;
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadSchedule();
            }
        }).start();
    }

    public static ScheduleRepository getInstance() {
        if (null == sInstance) {
            throw new IllegalStateException("Not initialized");
        }
        return sInstance;
    }

    /**
     * The listener joins the queue before the flag is checked, so a running load answers it; this
     * lock is the one notifySubscribers drains under, so a listener is either drained by that load
     * or, arriving after the flag is cleared, starts a new one.
     */
    public synchronized void requestSchedule(RequestStateCallback listener) {
        mSubscribePresenters.add(listener);
        if(!mIsProcessing) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    loadSchedule();
                }
            }).start();
        }
    }

    /**
     * An empty in-memory list counts as no data, so the load falls through to the file and then
     * the server.
     */
    private void loadSchedule() {
        if (mProgramItems != null && !mProgramItems.isEmpty()) {
            notifySubscribers(null);
        } else {
            mIsProcessing = true;

            ParsedXmlSchedule data = readSavedSchedule();

            // The saved schedule is used only while it is not stale. A null or stale file goes to
            // the server.
            if (data != null && !data.isStale()) {
                mProgramItems = data.getProgramItems();
                notifySubscribers(null);
            } else {
                fetchScheduleFromServer();
            }
        }

    }

    /**
     * Answers on a fresh thread so the network or parser thread returning here is not held; a null
     * errorMessage means success with the current mProgramItems, a message means every listener
     * gets onFailure with it and mProgramItems stays as it was.
     */
    private void notifySubscribers(final String errorMessage) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (ScheduleRepository.this) {
                    mIsProcessing = false;
                    Iterator<RequestStateCallback> iterator = mSubscribePresenters.iterator();
                    while(iterator.hasNext()){
                        RequestStateCallback next = iterator.next();
                        if (errorMessage != null) {
                            next.onFailure(errorMessage);
                        } else {
                            next.onSuccess(mProgramItems);
                        }
                        // Removing each answered listener leaves the queue empty, so the next
                        // notification does not repeat a call.
                        iterator.remove();
                    }
                }
            }
        }).start();
    }

    /**
     * Written on its own thread, replacing any earlier file; an IOException is only printed, so
     * the next load that misses memory goes to the server.
     */
    private void saveSchedule(final ParsedXmlSchedule schedule) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final FileOutputStream fileOutputStream = mContext.openFileOutput(Constants.Path.SERIALIZABLE_PROGRAMS, Context.MODE_PRIVATE);
                    ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
                    objectOutputStream.writeObject(schedule);
                    objectOutputStream.close();
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Returns null when the file is missing or cannot be read or deserialized, which sends
     * loadSchedule to the server.
     */
    private ParsedXmlSchedule readSavedSchedule() {
        ParsedXmlSchedule parsedXmlSchedule = null;

        // The streams close on every path, a corrupt file's exception included.
        try (final FileInputStream fileInputStream = mContext.openFileInput(Constants.Path.SERIALIZABLE_PROGRAMS);
             ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream)) {

            parsedXmlSchedule = (ParsedXmlSchedule) objectInputStream.readObject();
        } catch (ClassNotFoundException | IOException e) {
            e.printStackTrace();
        }

        return parsedXmlSchedule;
    }

    /**
     * The request is started from a worker thread, and the callback forwards either a body to
     * parseSchedule or a failure to every queued listener.
     */
    private void fetchScheduleFromServer() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                Callback callback = new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        Log.e("Response", "Response ::" + response.body());
                        Log.e("Response", "Error :: " + response.errorBody());
                        // An error status has no body to parse.
                        if (!response.isSuccessful()) {
                            notifySubscribers("Failed to get data from server");
                            return;
                        }
                        try {
                            String xmlData = response.body().string();
                            Log.e("tv", "Code: " + response.code());
                            parseSchedule(xmlData);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A body that cannot be read fails the load like no answer at all.
                            notifySubscribers("Failed to get data from server");
                        }
                    }

                    // A transport failure reaches listeners with the same message as an error
                    // status or an unreadable body.
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable error) {
                        Log.e("tv", "onGetChannelListFailure() " + error.getMessage());
                        error.fillInStackTrace();
                        notifySubscribers("Failed to get data from server");
                    }
                };
                new KTvRequest().loadLiveStream(callback);
            }
        }).start();
    }

    /**
     * On success the list is stored before notifying, so listeners receive the new items; a parse
     * failure reports its own message and keeps any earlier list.
     */
    private void parseSchedule(final String xmlData) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                new ParserXML(mContext).parseProgramList(xmlData, new RequestStateCallback<List<ProgramItem>>() {
                    @Override
                    public void onSuccess(List<ProgramItem> programItems) {
                        mProgramItems = programItems;
                        // The current date saved with the items is what the file's staleness is
                        // later judged by.
                        ParsedXmlSchedule schedule = new ParsedXmlSchedule(TimeConverter.currentDate(), programItems);
                        saveSchedule(schedule);
                        notifySubscribers(null);
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        notifySubscribers("Failed to parse data");
                    }
                });
            }
        }).start();
    }

}

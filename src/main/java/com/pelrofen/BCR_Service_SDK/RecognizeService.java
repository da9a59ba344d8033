/*
 * Runs card recognition as a started service. onStartCommand reads a mode and a list of record ids
 * from the intent and hands the ids to a RecognizeAsyncTask. For each id, the task sends the
 * stored picture path to BCR_Service.RecognizeCard, converts a code-0 reply through
 * handleResultCard, and writes status and result back through RecognizeInfoDAO. After the loop it
 * broadcasts an intent carrying the mode and stops the service. In mode 1 it also saves the last
 * converted result through saveRegResult and deletes the last processed record. The ids array,
 * mode and lastId are fields shared between the service and the task.
 */
package com.pelrofen.BCR_Service_SDK;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.qualaria.card.recognize.RecognizeInfoDAO;
import com.qualaria.card.recognize.RecognizeResult;

import java.util.ArrayList;

public class RecognizeService extends Service{
    public static final String TAG = RecognizeService.class.getSimpleName();
    public static final String RECOGNIZE_PICTURE_SERVICE = "com.qualaria.card.action.RECOGNIZE_PICTURE_SERVICE";
    /**
     * Written by the task for each id it handles, so after the loop it holds the last id of the
     * batch, which mode 1 deletes.
     */
    private int lastId;
    //识别服务的账号参数
    public static final String userName ="user@mail.example";
    public static final String password="YOUR_PASSWORD";
    //识别服务的company参数
    public static final String company="YOUR_COMPANY_ID";
    
    public static final int MSG_RECOGNIZE_FINISH = 101;
    public static final int MSG_NEW_CARD = 102;
    /**
     * Taken from each start intent's "mode" extra, defaulting to 0 when the extra is absent.
     */
    private int mode;
    
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so work only arrives through start requests.
        return null;
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent!=null) {
            mode = intent.getIntExtra("mode", 0);
            ArrayList<Integer> ids = intent.getIntegerArrayListExtra("Request_To_Recognize");
            for (int item : ids) {
                Log.e(TAG, Integer.toString(item));
            }
            // Kept in a field so that a start with a null intent, which START_STICKY restarts can
            // deliver, reuses the last batch this instance still holds.
            this.ids = ids.toArray(new Integer[ids.size()]);
        }
        // When no batch has ever been stored, this start request ends at once and no task is
        // launched.
        if (ids == null) {
            stopSelf(startId);
            return Service.START_STICKY;
        }
        // Each start request gets its own task, and execute passes the whole array as the varargs
        // params.
        RecognizeAsyncTask rat = new RecognizeAsyncTask(this);
        rat.execute(ids);
        return Service.START_STICKY;
    }
    Integer[] ids;
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    /**
     * Runs recognition for a batch of ids off the main thread and reports completion by broadcast;
     * it shares lastId and the save helper with the enclosing service.
     */
    class RecognizeAsyncTask extends AsyncTask<Integer, Integer, Void> {
        private Context mContext;
        private final int mMode;
        
        public RecognizeAsyncTask(Context context) {
            mContext = context;
            // Copied at construction so that a later start request that changes mode does not
            // alter a task already running.
            mMode = mode;
        }

        @Override
        protected Void doInBackground(Integer... params) {
            RecognizeResult recognizeResult = null;
            // Counts down once per id to track how many ids remain.
            int length = params.length;
            
            for (Integer i : params) {
                lastId = i;
                // Blocks this worker thread until a reply comes back. Every argument except the
                // picture path is the same for each id.
                BCR_Service.ResultCard r = BCR_Service.RecognizeCard(mContext, userName, password,
                        company, RecognizeInfoDAO.getPath(mContext, i),
                        7, true);
                
                // Decrements and clamps at 0. With three ids the counter goes 3, 2, 1, 0, and it
                // stays 0 for an empty batch.
                length = --length > 0 ? length : 0;
                if (r != null) {
                    Log.i(TAG, Integer.toString(r.getErrorCode()));
                    if (r.getErrorCode() == 0) {
                        
                        // Overwritten on every code-0 reply, so after the loop it holds the result
                        // of the last id that returned code 0, even if that result is empty.
                        recognizeResult = handleResultCard(r);
                        
                        if (recognizeResult.isEmpty()) {
                            Log.e(TAG, "识别的结果为空");
                            // Empty results get status 2, the same status as failed calls, and no
                            // result is stored.
                            RecognizeInfoDAO.updateStatus(mContext, i, 2);
                        } else {
                            Log.e(TAG, "识别成功!");
                            RecognizeInfoDAO.updateStatus(mContext, i, 3);
                            RecognizeInfoDAO.updateResult(mContext, recognizeResult, i);
                        }
                        
                    } else {
                        Log.e(TAG, "识别失败");
                        // Codes outside -1 to -12 log no detail line, but every nonzero code still
                        // sets status 2 below.
                        switch (r.getErrorCode()) {
                        case -1:
                            Log.e(TAG, "照片识别失败，错误原因为：       无网络访问(-1)");
                            break;
                        case -2:
                            Log.e(TAG, "照片识别失败，错误原因为：       网络超时(-2)");
                            break;
                        case -3:
                            Log.e(TAG, "照片识别失败，错误原因为：       网络超时(-3)");
                            break;
                        case -4:
                            Log.e(TAG, "照片识别失败，错误原因为：       文件操作异常(-4)");
                            break;
                        case -5:
                            Log.e(TAG, "照片识别失败，错误原因为：       不是有效的Jpeg文件(-5)");
                            break;
                        case -6:
                            Log.e(TAG, "照片识别失败，错误原因为：       签名认证算法未实现(-6)");
                            break;
                        case -7:
                            Log.e(TAG, "照片识别失败，错误原因为：       图像尺寸过大或过小(-7)");
                            break;
                        case -8:
                            Log.e(TAG, "照片识别失败，错误原因为：       图像格式错误(-8)");
                            break;
                        case -9:
                            Log.e(TAG, "照片识别失败，错误原因为：       账号或应用未被授权(-9)");
                            break;
                        case -10:
                            Log.e(TAG, "照片识别失败，错误原因为：       设备未被授权(-10)");
                            break;
                        case -11:
                            Log.e(TAG, "照片识别失败，错误原因为：       签名错误(-11)");
                            break;
                        case -12:
                            Log.e(TAG, "照片识别失败，错误原因为：       时间错误(-12)");
                            break;
                        }
                        RecognizeInfoDAO.updateStatus(mContext, i, 2);
                    }
                } else {
                    // A null reply logs only, and the record's status stays as it was.
                    Log.e(TAG, "照片识别失败，返回的识别结果为空");
                }
            }
            
            // The counter ends at 0 for any batch size, so this block runs once the loop finishes.
            if (length == 0) {
                Intent intent = new Intent("com.qualaria.card.RecognizeReceiver");
                if (mMode == 0) {
                    intent.putExtra("mode", 0);
                } else if (mMode == 1){
                    intent.putExtra("mode", 1);
                    if (recognizeResult != null) {
                        Log.d(TAG, recognizeResult.toString());
                    } else {
                        Log.e(TAG, "recognizeResult = null");
                        // When no id returned code 0, a new RecognizeResult is saved in place of a
                        // converted one.
                        recognizeResult = new RecognizeResult();
                    }
                    saveRegResult(recognizeResult);
                    // Only the record of the last processed id is deleted, not the whole batch.
                    RecognizeInfoDAO.delete(mContext, lastId);
                }
                
                // Called from the worker thread; the receiver reads "mode" to tell the two flows
                // apart.
                sendBroadcast(intent);
                // Without a start id, this stops the service no matter which start request
                // launched this task.
                stopSelf();//终于识别完了
            }
            
            return null;
        }

    }
    
    /**
     * Copies selected fields into the "CardShareInfo" preferences. Semicolons become spaces and
     * the ends are trimmed, so a company built up as "A;B;" is stored as "A B".
     */
    private void saveRegResult(RecognizeResult rr)
    {
        SharedPreferences sharedPrefer = getSharedPreferences("CardShareInfo",
                MODE_PRIVATE);
        SharedPreferences.Editor shareEditor = sharedPrefer
                .edit();
        if (rr != null) {
            shareEditor.putString("username",
                    rr.getName().replace(";", " ").trim());
            shareEditor.putString("user_post",
                    rr.getJobtitle().replace(";", " ").trim());
            shareEditor.putString("user_corpname",
                    rr.getCompany().replace(";", " ").trim());
            shareEditor.putString("user_mobile1",
                    rr.getMobile().replace(";", " ").trim());
            shareEditor.putString("user_tel",
                    rr.getWorktel().replace(";", " ").trim());
            shareEditor.putString("user_qq",
                    rr.getIm().replace(";", " ").trim());
            shareEditor.putString("user_email",
                    rr.getEmail().replace(";", " ").trim());
            shareEditor.putString("user_fax",
                    rr.getFax().replace(";", " ").trim());
            shareEditor.putString("user_address",
                    rr.getAddress().replace(";", " ").trim());
            
        }
        // commit writes synchronously; the caller is already on the task's worker thread.
        shareEditor.commit();
    }
    
    /**
     * 辅助方法，将识别结果中的各项转存到RecognizeResult中返回
     */
    private RecognizeResult handleResultCard(BCR_Service.ResultCard r) {
        // Starts from a fresh result, and each card item below appends its data to the field
        // chosen by its type.
        RecognizeResult rr = new RecognizeResult();
        String flag = ";";
        // The enhanced picture path is set before the toString check, so it is present even on the
        // early return.
        rr.setRegPath(r.getEnhancedBitmapPath());  
        if (r != null) {
            // If toString throws NullPointerException, only the path set above is returned.
            try {
                Log.e(TAG, "result ==== " + r.toString());
            } catch (NullPointerException e) {
                e.printStackTrace();
                Log.e(TAG, "caused NullPointerException!!!!");
                return rr;
            }
            // Types 0 to 7 concatenate with no separator, so two mobile items "123" and "456" give
            // "123456". Types 8 to 18 append ";" after each value, and other types are ignored.
            for (BCR_Service.CardItem ci : r.cardItems) {
                switch (ci.getType()) {
                case 0:
                    rr.setName(rr.getName() + ci.getData());
                    break;
                case 1:
                    rr.setFirstName(rr.getFirstName() + ci.getData());
                    break;
                case 2:
                    rr.setLastName(rr.getLastName() + ci.getData());
                    break;
                case 3:
                    rr.setWorktel(rr.getWorktel() + ci.getData());
                    break;
                case 4:
                    rr.setHometel(rr.getHometel() + ci.getData());
                    break;
                case 5:
                    rr.setFax(rr.getFax() + ci.getData());
                    break;
                case 6:
                    rr.setMobile(rr.getMobile() + ci.getData());
                    break;
                case 7:
                    rr.setEmail(rr.getEmail() + ci.getData());
                    break;
                case 8:
                    rr.setWeb(rr.getWeb() + ci.getData() + flag);
                    break;
                case 9:
                    rr.setJobtitle(rr.getJobtitle() + ci.getData() + flag);
                    break;
                case 10:
                    rr.setCompany(rr.getCompany() + ci.getData() + flag);
                    break;
                case 11:
                    rr.setAddress(rr.getAddress() + ci.getData() + flag);
                    break;
                case 12:
                    rr.setPostcode(rr.getPostcode() + ci.getData() + flag);
                    break;
                case 13:
                    rr.setNote(rr.getNote() + ci.getData() + flag);
                    break;
                case 14:
                    rr.setIm(rr.getIm() + ci.getData() + flag);
                    break;
                case 15:
                    rr.setSns(rr.getSns() + ci.getData() + flag);
                    break;
                case 16:
                    rr.setDepartment(rr.getDepartment() + ci.getData() + flag);
                    break;
                case 17:
                    rr.setEvent(rr.getEvent() + ci.getData() + flag);
                    break;
                case 18:
                    rr.setNickName(rr.getNickName() + ci.getData() + flag);
                    break;
                }
            }
        }
        return rr;
    }
    
}

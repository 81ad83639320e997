/*
 * Models a server reply that adds an action outcome to BaseBean's error fields. The body sits in
 * data, an ActionResult carrying a result string, a typed payload, a message and a token key.
 * isActionSuccess and isActionFailed compare data.result, ignoring case, with "1" and "0". The
 * static isSuccess adds a null check on the whole reply.
 */
package cc.raltanix.backtopast.models;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Json bean class
 * 
 */
public class ActionBean <T> extends BaseBean implements Serializable {

    public static final String ACTION_SUCCESS = "1";
    public static final String ACTION_FAILED = "0";
    
    /**
     * Null when the reply has no data object, and in that case both outcome checks return false.
     */
    @Expose
    private ActionResult<T> data;
    
    /**
     * 0: 失败 ，1: 成功
     */
    public static final int RESULT_FAIL = 0;
    public static final int RESULT_SUCCESS = 1;

    /**
     * Success means data.result equals "1", the same value as ACTION_SUCCESS. Missing data or
     * result is not success.
     */
    public static boolean isSuccess(ActionBean actionReturn) {
        return (actionReturn != null && actionReturn.isActionSuccess());
    }
    
    /**
     * Holds 20000 as text, the same value BaseBean.isFail20000 tests numerically.
     */
    public static final String ACTION_FAILED_MSG = "20000";

    public ActionResult getData() {
        return data;
    }

    public boolean isActionFailed() {
        // Any result other than "0" or "1", for example "2" or null, makes both this check and
        // isActionSuccess return false.
        return (getData() != null) ? ACTION_FAILED.equalsIgnoreCase(getData().getResult()) : false;
    }
    
    public boolean isActionSuccess() {
        return (getData() != null) ? ACTION_SUCCESS.equalsIgnoreCase(getData().getResult()) : false;
    }

    public void setData(ActionResult data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "ActionReturn [data=" + data + ", error_code=" + error_code + ", error_msg="
                + error_msg + "]";
    }

    public class ActionResult<T> implements Serializable {
        
        @Expose
        private String result;
        private T result_data;
        @Expose
        private String message;
        @Expose
        private String token_key;

        public String getMessage() {
            return message;
        }

        public String getResult() {
            return result;
        }

        public T getResult_data() {
            return result_data;
        }
        
        public String getToken_key() {
            return token_key;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setResult(String result) {
            this.result = result;
        }

        public void setResult_data(T result_data) {
            this.result_data = result_data;
        }
        
        @Override
        public String toString() {
            // Prints only result, so the outer toString shows data as its result alone.
            return "ActionResult [result=" + result + "]";
        }
        
    }
}

/*
 * Base for the JSON reply models, holding the error_code and error_msg sent by the server. Helpers
 * read the code as text to test for success ("0") or as a number to test for 20000.
 */
package cc.raltanix.backtopast.models;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Json bean class
 * 
 *
 */
public class BaseBean implements Serializable {

    @Expose
    public String error_code;
    @Expose
    public String error_msg;
    /**
     * isSuccess compares this with error_code, ignoring case.
     */
    String SUCCESS = "0";
    int Error_Server_20000 = 20000;
    
    public String getError_code() {
        return error_code;
    }
    
    public int getError_code_Int() {
        // -100 is returned when error_code is null or not an integer, such as "abc". The parse
        // error is printed, not thrown.
        int code = -100;
        try {
            code = Integer.parseInt(error_code);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }
    
    public String getError_msg() {
        return error_msg;
    }

    /**
     * 服务器内部异常，无错误信息
     */
    public boolean isFail20000() {
        // A missing or non-numeric code parses to -100, so this returns false.
        return getError_code_Int() == Error_Server_20000;
    }
    public boolean isSuccess() {
        return SUCCESS.equalsIgnoreCase(getError_code());
    }
    public void setError_code(String error_code) {
        this.error_code = error_code;
    }

    public void setError_msg(String error_msg) {
        this.error_msg = error_msg;
    }

    @Override
    public String toString() {
        return "BaseReturn [error_code=" + error_code + ", error_msg=" + error_msg
                + ", getError_code()=" + getError_code() + ", getError_msg()=" + getError_msg()
                + "]";
    }
}

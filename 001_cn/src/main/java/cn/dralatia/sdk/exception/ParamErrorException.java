/*
 * Checked exception that can link to an earlier ParamErrorException, and traceBack walks that
 * chain from this exception back through each previous one, building one text block with a header
 * line and a numbered section per exception. The class and method shown for every exception are
 * the fixed values the constructor assigns.
 */
package cn.dralatia.sdk.exception;

public class ParamErrorException extends Exception {
    private int id;
    private String classname;
    private String method;
    private String message;
    private ParamErrorException previous = null;

    private String separator = "/n";

    public ParamErrorException(int id,String message,ParamErrorException previous) {
        super();
        this.id = id;   //异常ID
        this.classname = "DralatiaAPI";    //类名称，在这个例子中赋了默认值
        this.method = "new DralatiaAPI()";  //方法名称，在这个例子中赋了默认值
        this.message = message;
        this.previous = previous;   //前一个异常的信息
    }

    // 默认换行符是\n
    public String traceBack() {
        return traceBack("\n");
    }

    // 开发者可选择其他换行符
    public String traceBack(String sep) {
        // The separator field is overwritten here so that line() appends the caller's separator,
        // and it keeps this value after the call returns.
        this.separator = sep;
        int level = 0;
        String text=line("Calling sequence (top to bottom)");
        ParamErrorException e = this;
        //开始遍历异常
        while(e!=null){
            level ++;
            // For a chain of two exceptions, this gives the header, then a "--level 1--" section
            // for this exception and a "--level 2--" section for its previous one.
            text+=line("--level "+level+"--------------------------------------");
            text+=line("Class/Method: "+e.classname+"/"+e.method);
            text+=line("Id          : "+e.id);
            text+=line("Message     : "+e.message);
            e = e.previous; //获取前一个异常
        }
        return text;
    }

    private String line(String s){
        return s+separator;
    }
}

package com.ixtavan.tata.common.webbrowser;

import java.util.ArrayList;

/**
 * Extensions are stored lowercase without the dot. Lookups with contains are case-sensitive, so
 * lowercase the extension before checking.
 */
public class PreviewFileExtensions {
    //@formatter:off
    public static ArrayList<String> supportExtension = new ArrayList<>();
    /**
     * Only archive formats are listed here. No extension appears in both lists, and one found in
     * neither belongs to neither group.
     */
    public static ArrayList<String> unSupportExtension=new ArrayList<>();
    static {
        /** doc 文件 **/
        supportExtension.add("doc");//微软Office Word文档
        supportExtension.add("dot");//微软Office Word模板
        supportExtension.add("wps");//金山WPS文档文件
        supportExtension.add("wpt");//金山WPS文档模板文件
        supportExtension.add("docx");//微软Office Word 2007文档
        supportExtension.add("dotx");//微软Office Word 2007模板
        supportExtension.add("docm");//微软Office Word 2007宏文档
        supportExtension.add("rtf");//丰富文本格式
        supportExtension.add("mht");//超文本网页文件
        supportExtension.add("mhtml");//超文本网页文件
        supportExtension.add("htm");//超文本网页文件
        // Any file ending in xml counts as supported, not only Word documents.
        supportExtension.add("xml");//Word 2003 xml文档和XML格式文档
        supportExtension.add("uot");//UOF 格式的文字处理文档

        supportExtension.add("word_xml");
        /**xls 文件**/
        supportExtension.add("xls");//微软Office Excel表格
        supportExtension.add("xlt");//微软Office Excel表格模板
        supportExtension.add("et");//金山WPS 电子表格
        supportExtension.add("ett");//金山WPS 电子表格 模板文件
        supportExtension.add("xltx");//微软Office Excel 2007表格模板
        supportExtension.add("csv");//逗号分隔符文件
        supportExtension.add("xlsm");//微软Office Excel 2007宏表格
        supportExtension.add("xltm");//微软Office 2007Excel宏模板
        // "html" sits in the spreadsheet group and "htm" in the document group. The grouping is
        // only visual; lookups ignore it.
        supportExtension.add("html");//超文本网页文件
        supportExtension.add("xlsb");//Excel 2007二进制格式
        supportExtension.add("uos");//UOF 格式的电子表格文档

        /** ppt 文件 **/
        supportExtension.add("pptx");//微软Office 2007演示文档
        supportExtension.add("ppt");//微软Office PowerPoint演示文档
        supportExtension.add("pot");//微软Office PowerPoint演示文档模板
        supportExtension.add("potx");//微软Office 2007PowerPoint模板
        supportExtension.add("pps");//微软Office PowerPoint幻灯片
        supportExtension.add("ppsx");//微软Office 2007 幻灯片
        supportExtension.add("dps");//金山WPS 文档
        supportExtension.add("dpt");//金山WPS 文档模板文件
        supportExtension.add("pptm");//微软Office 2007P宏文档
        supportExtension.add("potm");//微软Office 2007宏模板
        supportExtension.add("ppsm");//微软Office 2007宏幻灯片
        supportExtension.add("uop");//UOF 格式的演示文档
        // Both lists are public and mutable, so any later add or remove changes lookups
        // everywhere.
        supportExtension.add("ofd"); //OFD版式文档

        /** pdf 文件 **/
        supportExtension.add("pdf");//便携式文档

        /** 图片文件 **/
        supportExtension.add("jpeg");//图形文件
        supportExtension.add("jpg");//  图形文件
        supportExtension.add("png");//  图形文件
        supportExtension.add("gif");//  图形文件
        supportExtension.add("bmp");//  图形文件
        supportExtension.add("tif");//  图形文件
        supportExtension.add("tiff");//  图形文件
        supportExtension.add("svg");//  图形文件
        /** vsd 文件 **/
        supportExtension.add("vsd");//微软visio 2003绘图文件
        supportExtension.add("vsdx");//微软Office VISIO 2007绘图文件
        /** 其他文件 **/
        supportExtension.add("cdr");//Coral Draw图形文件
        supportExtension.add("psd");//adobe公司的photoshop软件专用文件格式
        /** 文本文件 **/
        supportExtension.add("log");//日志文本
        supportExtension.add("txt");//文本文件
        supportExtension.add("ini");//初始化文件
        supportExtension.add("inf");//安装信息文件
        supportExtension.add("lrc");//歌词文件
        /** 程序代码 **/
        supportExtension.add("c");//C程序
        supportExtension.add("cpp");//C++程序
        supportExtension.add("java");//Java程序
        supportExtension.add("js");//JavaScript脚本程序
        supportExtension.add("css");//样式表文件
        supportExtension.add("h");//C++的头文件
        supportExtension.add("asm");//宏汇编程序
        supportExtension.add("s");//ATnT汇编程序
        supportExtension.add("asp");//动态网页源程序
        supportExtension.add("bat");//批处理文件
        supportExtension.add("bas");//BASIC源程序文件
        supportExtension.add("prg");//汇编源程序文件
        supportExtension.add("cmd");//命令文件
        supportExtension.add("dbf");//Visual FoxPro数据库表文件

        //电子书及Markdown
        supportExtension.add("epub");
        supportExtension.add("md");
    }
    static {
        //压缩包
        unSupportExtension.add("7z");
        unSupportExtension.add("tar");
        unSupportExtension.add("gz");
        unSupportExtension.add("zip");
        unSupportExtension.add("rar");
    }
    //@formatter:on
}

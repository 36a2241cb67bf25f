/*
 * Reads and replaces single key values in INI-style text files by scanning them line by line. Both
 * methods trim each line, drop the text after ';', and treat a line matching [ ... ] as a header
 * that decides whether the following lines belong to the requested section. getProfileString
 * returns the value of the first matching key, or the caller's default. setProfileString rewrites
 * the whole file with one existing key's value replaced and returns false when that key is not
 * found.
 */
package com.dradeza.cnbeta.util;

import com.quararex.lib.util.FileHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
*IniReader 用于读取配置文件。支持一下功能：
*(1)可读取节（section）的情况；
*(2)可忽略等号前后的空格；
*(3)支持单行注释符“;”，多行注释在多行前面加注释符；
*/  

public final class IniReader {  
    
    /**
     * 获取制定配置文件中的配置项 
     * @param strFile 配置文件路径
     * @param strSection 配置项所在节的名称
     * @param strKeyName 配置项的键名
     * @param strDefaultValue 配置项的默认值
     * @return String, 返回读取到的配置内容
     *@throws IOException  如果文件不存在，将抛出IOException
     */  
    public static String getProfileString(String strFile, String strSection, String strKeyName, String strDefaultValue)throws IOException {
        // The default survives only when no matching key is found; a key with an empty value
        // returns "" instead.
        String result =strDefaultValue;      
        BufferedReader reader =null;  
        // The reader is opened before the try, so a missing file throws FileNotFoundException, an
        // IOException, straight to the caller.
        reader = new BufferedReader(new FileReader(strFile));  
        try {  
            boolean isInSection=false;      
            String strAllLine = null;// 每次读到的配置行中的内容  
            String strLine = null;
            String[] strArray;// 分割一行配置，异常情况下，将length判断为1        
            while ((strAllLine =reader.readLine())!=null) {  
                strAllLine= strAllLine.trim();// 去掉开头和结尾的空格并重新赋值给str          
                // Everything after the first ";" is a comment and is dropped; a line of only ";"
                // leaves an empty line.
                strLine = strAllLine.split("[;]", -1)[0];
                // 匹配到配置文件中的配置节  
                Pattern p = Pattern.compile("\\[\\s*.*\\s*\\]");  
                Matcher m =p.matcher(strLine);  
                if (m.matches()) {  
                    // strSection goes into the pattern as given, so regex metacharacters in it act
                    // as pattern syntax. Spaces inside the brackets are allowed, e.g. "[ main ]"
                    // matches section "main".
                    p = Pattern.compile("\\[\\s*"+ strSection +"\\s*\\]");  
                    m =p.matcher(strLine);  
                    if(m.matches()) {  
                        isInSection=true;      
                    } else {  
                        isInSection=false;      
                    }  
                }  
                
                // Section state lasts until the next header, so a section that appears twice in
                // the file is searched in both places.
                if(isInSection){  
                    strLine = strLine.trim();      
                    // split drops trailing empty strings, so "key=" and a bare "key" both give one
                    // element, and both yield "" below.
                    strArray = strLine.split("=");  
                    if(strArray.length==1){  
                        //一行只有一个键，却有等号      
                        if(strArray[0].trim().equalsIgnoreCase(strKeyName)){  
                            result = "";
                            break;  
                        }  
                    } else if(strArray.length==2){  
                        //正常情况      
                        if(strArray[0].trim().equalsIgnoreCase(strKeyName)){  
                            result =strArray[1].trim();      
                            break;  
                        }  
                    } else if(strArray.length>2){  
                        //即有多个等号      
                        if(strArray[0].trim().equalsIgnoreCase(strKeyName)){  
                            // Example: "url = a=b" splits into three parts, and the value is
                            // everything after the first '=', which gives "a=b".
                            result = strLine.substring(strLine.indexOf("=")+1).trim();      
                            break;  
                        }  
                    }  
                    
                }      
            }  
        } finally{  
            reader.close();      
        }  
        return result;  
    }  
    /** 
     * 设置指定配置文件中的配置项
     * @param strFile
     * @param strSection
     * @param strKeyName
     * @param strValue
     * @return 如果配置项成功写入到配置文件中，返回值为true;否则为false 
     * @throws IOException 读写配置文件出错时抛出IOException
     */  
    public static boolean setProfileString(String strFile, String strSection, String strKeyName, String strValue)throws IOException {    
        // A missing file is created first; if FileHelper.newFile reports failure, the method
        // returns false and writes nothing.
        File iniFile = new File(strFile);  
        if(!iniFile.exists()) {  
            if(!FileHelper.newFile(strFile)) return false;
        }  
        BufferedReader reader =new BufferedReader(new FileReader(strFile));          
        boolean isInSection=false;      
        String string="";              // 已读取的配置内容  
        String strAllLine = null;                       // 每次读到的配置行中的内容  
        String strLine=null;  
        String StrRemark="";  
        try {  
            while ((strAllLine =reader.readLine())!=null) {  
                strAllLine= strAllLine.trim();// 去掉开头和结尾的空格并重新赋值给str  
                // The remark is only the text between the first and second ';', so "k=1 ;x;y"
                // keeps ";x". A trailing ";" with nothing after it gives no remark, because split
                // without a limit drops trailing empty parts.
                if(strAllLine.split("[;]").length>1){  
                    StrRemark=";"+strAllLine.split(";")[1];  
                }else{  
                    StrRemark="";  
                }  
                strLine= strAllLine.split(";", -1)[0];  
                // 匹配到配置文件中的配置节  
                Pattern p = Pattern.compile("\\[\\s*.*\\s*\\]");  
                Matcher m =p.matcher(strLine);  
                if (m.matches()) {  
                    p=Pattern.compile("\\[\\s*"+ strSection +"\\s*\\]");  
                    m =p.matcher(strLine);  
                    if(m.matches()){  
                        isInSection=true;      
                    } else {  
                        isInSection=false;      
                    }            
                }  
                if(isInSection){  
                    strLine = strLine.trim();      
                    String[] strArray=strLine.split("=");  
                    String strFirst=strArray[0].trim();  
                    // Only an existing key is replaced. The new line keeps the key's spelling from
                    // the file, e.g. "Name = 5 ;x", or "Name = 5 " with a trailing space when
                    // there is no remark.
                    if(strFirst.equalsIgnoreCase(strKeyName)){                  
                        strAllLine =strFirst+" = "+strValue+" "+StrRemark;  
                        StringBuffer stringBuilder=new StringBuffer();          
                        // Lines before the match were stored trimmed in string, while lines after
                        // it are copied untrimmed as read; every line ends with "\r\n".
                        stringBuilder.append(string);            
                        stringBuilder.append(strAllLine+"\r\n");            
                        while ((strAllLine =reader.readLine())!=null) {  
                            stringBuilder.append(strAllLine+"\r\n");                                  
                        }              
                        reader.close();               
                        // FileWriter with append set to false truncates the file, so the rebuilt
                        // buffer replaces its whole content.
                        BufferedWriter writer =new BufferedWriter(new FileWriter(strFile,false));          
                        try {
                            writer.write(stringBuilder.toString());          
                            writer.flush();    
                        } finally {
                            writer.close();               
                        }
                        return true;  
                    }  
                }  
                // Each line that does not match, including headers and comment lines, is kept so
                // that the rewrite reproduces the file up to the replaced line.
                string+=strAllLine+"\r\n";      
            }             
        } catch (IOException e) {    
            throw e;  
        } finally {  
            reader.close();      
        }  
        // Reaching here means the key was not in the requested section, or the section is absent.
        // The file is left as it was, and no key or section is added.
        return false;  
    }     

}

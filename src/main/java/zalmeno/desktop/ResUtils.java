/*
 * Turns a controller's HTML page into a Document by rewriting its script, stylesheet link and
 * image tags: either it inlines the resources they name, or it points them at index URLs that
 * carry the controller id and the encoded path. composeHtml clones the page and hands each tag to
 * a compose method, which first resolves the tag's path against the page's own resource path.
 * Stylesheets go through resolveCssImport, which substitutes ${name} variables, follows @import
 * lines depth first and appends one style element per sheet to the head. The caller's styles list,
 * shared through the whole recursion, holds the paths already inlined.
 */
package zalmeno.desktop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.DataNode;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResUtils{
    private static final Logger logger = LoggerFactory.getLogger(ResUtils.class);
    private static final Pattern CSS_IMPORT_PATTERN = Pattern.compile("@import \".+?\";");
    private static final Pattern CSS_IMPORT_PATTERN_ALT = Pattern.compile("@import url\\(\".+?\"\\);");

    /**
     * Static, so the map set last applies to every later stylesheet of every controller.
     */
    private static Map<String,String> cssVariables = null;
    private static Pattern cssVariablePattern = null;
    /**
     * Builds one alternation from the keys, e.g. keys color and gap give \$\{color\}|\$\{gap\};
     * keys are inserted unescaped, so they are read as regex. A null or empty map keeps the old
     * pattern, but replaceCssVariables checks the map first and then substitutes nothing.
     */
    public static void setCssVariables(Map<String,String> cssVariables){
        ResUtils.cssVariables = cssVariables;
        if(cssVariables == null || cssVariables.isEmpty())
            return;
        StringBuilder regex = new StringBuilder();
        boolean first = true;
        for(Map.Entry<String,String> variable : cssVariables.entrySet()){
            if(!first)
                regex.append("|");
            regex.append("\\$\\{").append(variable.getKey()).append("\\}");
            first = false;
        }
        cssVariablePattern = Pattern.compile(regex.toString());
    }

    /**
     * Reads in 8 KB chunks until end of stream; a read failure is logged and the bytes read so far
     * are returned, so only close() can throw here, and only when close is true.
     */
    public static byte[] toByteArray(InputStream in, boolean close) throws IOException{
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024 * 8];
        int len;

        try{
            while ((len = in.read(buffer)) != -1)
                os.write(buffer, 0, len);
        }catch (Exception ex){
            logger.error(ex.getMessage(),ex);
        }finally{
            if(close && in!=null)
                in.close();
        }
        return os.toByteArray();
    }

    /**
     * Decodes with the platform default charset; a failure on close gives "".
     */
    public static String toString(InputStream in, boolean close){
        try{
            return new String(toByteArray(in, close));
        }catch (IOException e){
            return "";
        }
    }

    /**
     * On a failure the result is "", which composeImg treats as no image.
     */
    public static String toB64String(InputStream in, boolean close){
        try{
            return new String(Base64.getEncoder().encode(toByteArray(in, close)));
        }catch (IOException e){
            return "";
        }
    }

    /**
     * The three tag lists are taken before any change, so style elements added by composeCss are
     * not visited, and a removed link does not shift the loop over cssLinks.
     */
    public static Document composeHtml(BaseController controller,boolean inline, List<String> styles) throws IOException{
        String mainResource = controller.getMainResource();
        // A copy, so that the controller's page can be composed again, as each request in develop
        // mode does.
        Document html = controller.getHtmlDocument().clone();
        Elements scripts = html.getElementsByTag("script");
        Elements cssLinks = html.getElementsByTag("link");
        Elements imgs = html.getElementsByTag("img");
        for(int i=0;i<scripts.size();i++){
            Element script = scripts.get(i);
            composeScript(script, controller,inline, mainResource);
        }
        for(int i=0;i<cssLinks.size();i++){
            Element css = cssLinks.get(i);
            composeCss(html,css, controller,inline, mainResource, styles);
        }
        for(int i=0;i<imgs.size();i++){
            Element img = imgs.get(i);
            composeImg(img, controller,inline, mainResource);
        }
        return html;
    }

    /**
     * Inline mode reads the resolved path from disk first, then from the classpath; with no stream
     * the tag keeps its src. Every "$controller$." is replaced, e.g. with id 7
     * "$controller$.send(" becomes "controller_7_send(". Otherwise src becomes
     * index?controllerId=7&js= plus the UTF-8 URL-encoded path.
     */
    private static void composeScript(Element script,BaseController controller,boolean inline, String mainResource) throws UnsupportedEncodingException{
        String src = script.attributes().get("src");
        if(src != null && !src.isEmpty()){

            String resolvedResource = resolveRelativePathForResource(mainResource, src);
            if(inline){
                InputStream is = null;
                File resFile = new File(resolvedResource);
                if(resFile.exists()){
                    try{
                        is = new FileInputStream(resFile);
                    }catch (FileNotFoundException ex){
                        logger.error(ex.getMessage(),ex);
                    }
                }else{
                    is = ResUtils.class.getResourceAsStream(resolvedResource);
                }
                if(is != null){
                    String text = ResUtils.toString(is, true).replace("$controller$.","controller_"+controller.getId()+"_");
                    script.attributes().remove("src");
                    DataNode dataScript = new DataNode(text);
                    script.appendChild(dataScript);
                }
            }else{
                script.attr("src","index?controllerId="+controller.getId()+"&js="+ URLEncoder.encode(resolvedResource,"UTF-8"));
            }
        }
    }


    /**
     * A link whose resolved href is already in styles is left untouched. Inline mode reads only
     * from the classpath, and a missing resource also leaves the link; otherwise href becomes an
     * index URL with &css=.
     */
    private static void composeCss(Document html,Element css,BaseController controller,boolean inline,String mainResource, List<String> styles) throws UnsupportedEncodingException{
        String href = css.attributes().get("href");
        if(href != null && !href.isEmpty()){
            String resolvedResource = resolveRelativePathForResource(mainResource, href);
            if(styles.contains(resolvedResource))
                return;
            if(inline){
                InputStream is = ResUtils.class.getResourceAsStream(resolvedResource);
                if(is == null)
                    return;
                css.remove();
                resolveCssImport(ResUtils.toString(is, true), resolvedResource, styles, html);
            }else{
                css.attr("href","index?controllerId="+controller.getId()+"&css="+ URLEncoder.encode(resolvedResource,"UTF-8"));
            }
        }
    }

    public static void resolveCssImport(String css,String cssFilePath,List<String> styles,Document html){
        css = replaceCssVariables(css);
        if(!css.contains("@import")){
            Element newCss = html.head().appendElement("style");
            newCss.attr("id", cssFilePath);
            newCss.appendChild(new DataNode(css));
            styles.add(cssFilePath);
            return;
        }

        StringBuilder output = new StringBuilder(css);
        Matcher matcher = CSS_IMPORT_PATTERN.matcher(css);
        int firstIndex = 0;
        boolean set = false;
        List<AbstractMap.SimpleImmutableEntry<Integer,Integer>> toRemove = new ArrayList<>();
        // Recorded before its imports, so that it is inlined once even when none of them loads.
        styles.add(cssFilePath);
        while(matcher.find()){
            String mat = matcher.group();
            // Takes the text between the first and last quote: @import "base.css"; gives base.css,
            // which in /web/css/main.css resolves to /web/css/base.css when no such file is on
            // disk.
            String fileName = mat.substring(mat.indexOf("\"")+1,mat.lastIndexOf("\""));
            if(firstIndex == 0 && !set){
                firstIndex = matcher.start();
                set=true;
            }
            String res = resolveRelativePathForResource(cssFilePath, fileName);
            // Paths already in styles, this sheet included, are not read again, which also ends
            // import cycles; their @import lines are still removed.
            if(!styles.contains(res)){
                InputStream is = ResUtils.class.getResourceAsStream(res);
                if(is != null){
                    String text = ResUtils.toString(is, true);
                    resolveCssImport(text,res,styles,html);
                }
            }
            toRemove.add(new AbstractMap.SimpleImmutableEntry<>(matcher.start(),matcher.end()));
        }

        // Runs over the original text, as the first pass did, so all spans refer to the same
        // offsets.
        matcher = CSS_IMPORT_PATTERN_ALT.matcher(css);
        while(matcher.find()){
            String mat = matcher.group();
            String fileName = mat.substring(mat.indexOf("\"")+1,mat.lastIndexOf("\""));
            if((firstIndex == 0 && !set) || (firstIndex > matcher.start())){
                firstIndex = matcher.start();
                set=true;
            }
            String res = resolveRelativePathForResource(cssFilePath, fileName);
            if(!styles.contains(res)){
                InputStream is = ResUtils.class.getResourceAsStream(res);
                if(is != null){
                    String text = ResUtils.toString(is, true);
                    resolveCssImport(text,res,styles,html);
                }
            }
            toRemove.add(new AbstractMap.SimpleImmutableEntry<>(matcher.start(),matcher.end()));
        }

        // Both passes' spans are deleted from the last to the first, so each deletion leaves the
        // offsets of those before it valid.
        toRemove.sort(Map.Entry.comparingByKey());
        for(int i = toRemove.size()-1; i>=0;i--){
            output.delete(toRemove.get(i).getKey(), toRemove.get(i).getValue());
        }

        Element newCss = html.head().appendElement("style");
        newCss.attr("id", cssFilePath);
        newCss.appendChild(new DataNode(output.toString()));
    }

    /**
     * Each match drops its first two and last characters to give the key, e.g. with color=red
     * "a{color:${color}}" becomes "a{color:red}". Values pass through appendReplacement, so $ and
     * \ in a value are read as group references and escapes.
     */
    private static String replaceCssVariables(String css){
        if(cssVariables == null || cssVariables.isEmpty() || cssVariablePattern == null)
            return css;
        StringBuffer parsedCss = new StringBuffer();
        Matcher varMatcher = cssVariablePattern.matcher(css);
        while(varMatcher.find()){
            varMatcher.appendReplacement(parsedCss,cssVariables.get(varMatcher.group().substring(2,varMatcher.group().length()-1)));
        }
        varMatcher.appendTail(parsedCss);
        return parsedCss.toString();
    }


    /**
     * A src that is already a data:image/ URI is skipped. Inline mode reads only from the
     * classpath and builds data:<content type>;base64, <text>; an empty encoding keeps the old
     * src. Otherwise src becomes an index URL with &img=.
     */
    private static void composeImg(Element img,BaseController controller,boolean inline, String mainResource) throws IOException{
        String src = img.attributes().get("src");
        if(src!=null && !src.isEmpty() && !src.startsWith("data:image/")){
            String resolvedResource = ResUtils.resolveRelativePathForResource(mainResource, src);
            if(inline){
                URL res = ResUtils.class.getResource(resolvedResource);
                if(res != null){
                    URLConnection uc = res.openConnection();
                    String type = uc.getContentType();
                    String sImg = ResUtils.toB64String(uc.getInputStream(), true);
                    if(sImg != null && !sImg.isEmpty()){
                        img.attr("src","data:"+type+";base64, "+sImg);
                    }
                }
            }else{
                img.attr("src","index?controllerId="+controller.getId()+"&img="+ URLEncoder.encode(resolvedResource,"UTF-8"));
            }
        }
    }

    /**
     * A path naming an existing file, relative to the working directory, comes back absolute.
     * Otherwise a relative path takes mainResource's directory, e.g. /web/index.html with
     * js/app.js gives /web/js/app.js; paths starting with / come back unchanged.
     */
    private static String resolveRelativePathForResource(String mainResource,String resource){
        File resFile = new File(resource);
        if(resFile.exists()){
            return resFile.getAbsolutePath();
        }
        if(!resource.startsWith("/")){
            if(mainResource.contains("/")){
                String root = mainResource.substring(0,mainResource.lastIndexOf("/")+1);
                return root+resource;
            }else{
                return resource;
            }
        }
        return resource;
    }
}

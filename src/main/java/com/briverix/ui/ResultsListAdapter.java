/*
 * Lists saved benchmark result folders from external storage, showing a test type, a formatted
 * time and a score on each row. getCount rescans the results directory into folderNames on every
 * call, so getView reads names from the latest scan. getView parses mobilexprt_results.xml in that
 * folder with DOM and takes scores from the subtests element. It then maps the three-letter folder
 * prefix to a label and score text, and splits the rest of the name into time fields.
 */
package com.briverix.ui;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briverix.R;

import java.io.File;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * This is a simple adapter for displaying the previous results
 */
public class ResultsListAdapter extends BaseAdapter {
    private Context context;

    private ArrayList folderNames = new ArrayList();
    private final String resultsPath = Environment.getExternalStorageDirectory() +
                                       "/Android/data/com.briverix/MobileXPRT/results/";

    public ResultsListAdapter(Context c) {
        context = c;
    }

    /**
     * Clears folderNames before checking the listing, so a missing or unreadable directory
     * (listFiles returning null) leaves the list empty and getCount returns 0.
     */
    private void loadFolders(String resultPath ) {
        File baseFolder = new File( resultPath );
        File[] folders = baseFolder.listFiles(new AdapterFolderFilter( this ) );
        folderNames.clear();
        if( folders == null ) {
            Log.e("MobileXPRT", "No Files in " + resultPath);
            return;
        }

        for( File f : folders ) {
            if( f.isDirectory() ) {
                folderNames.add( f.getName() );
            }
        }
    }


    /**
     * Rescans on every call so rows stay aligned with folders added or deleted on disk since the
     * last layout.
     */
    public int getCount() {
        loadFolders( resultsPath );
        return folderNames.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        LayoutInflater vi = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (v == null)
            v = vi.inflate(R.layout.xprt_results_tab_row, null);

        TextView title = (TextView) v.findViewById(R.id.results_title);
        TextView resultTime = (TextView) v.findViewById(R.id.results_date);
        TextView score = (TextView) v.findViewById(R.id.results_score);
        String path = (String)folderNames.get( position );
        // The first three characters of the folder name select the row type: USX, MED, ALL or CUS.
        String testType = path.substring( 0, 3 );
        String usageScore = "";
        String medScore = "";
        try
        {
            //parse the results file to get the scores
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder;
            Document document;

            URL tmp = new URL("file://" + resultsPath + "/" + folderNames.get(position) + "/mobilexprt_results.xml" );
            InputSource is = new InputSource( tmp.openStream() ) ;
            builder = factory.newDocumentBuilder();
            //never load external entities
            builder.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            // The finally closes the file stream whether parsing succeeds or throws.
            try {
                document = builder.parse(is);
            } finally {
                is.getByteStream().close();
            }
            document.getDocumentElement().normalize();


            NodeList nList_TestResult = document.getElementsByTagName( "test" );
            // Only the first test element and its first subtests element are read.
            Element eElement_TestResult = (Element) nList_TestResult.item( 0 );


            NodeList nList_subtests = eElement_TestResult.getElementsByTagName( "subtests" );
            Element eElement_subtests = (Element) nList_subtests.item( 0 );


            NodeList nList_SubTest = eElement_subtests.getChildNodes();
            int numnodes = nList_SubTest.getLength();
            // j counts every child node, including whitespace text, so when text sits between
            // elements index 1 is the first subtest element and index 3 the second; the first
            // feeds medScore, the second usageScore.
            for( int j = 0; j < numnodes; j++ ) {
                if( nList_SubTest.item(j).getNodeType() != Node.ELEMENT_NODE )
                    continue;
                Element eElement_SubTest = (Element) nList_SubTest.item( j );
                String tmpScore = eElement_SubTest.getElementsByTagName( "score" ).item( 0 ).getTextContent();

                //show a score of zero as a dash
                if( tmpScore.equals( "0") )
                    tmpScore = "-";
                if( j == 3 )
                    usageScore = tmpScore;
                if( j == 1 )
                    medScore = tmpScore;
            }

        }
        catch( Exception e ) {
            // Any failure opening, parsing or walking the file, such as a missing file or a
            // missing test, subtests or score element, marks both scores as error.
            medScore = "error";
            e.printStackTrace();
            usageScore = "error";
        }


        // USX shows usageScore and MED shows medScore. ALL joins both as medScore/usageScore, for
        // example "-/57" when the first score was 0. CUS shows a dash.
        if( testType.equals( "USX" ) ) {
            testType = context.getString( R.string.button_ux_tests );
            score.setText( usageScore );
        }
        if( testType.equals( "MED" ) ) {
            testType = context.getString( R.string.overall_score_string );
            score.setText( medScore );
        }
        if( testType.equals( "ALL" ) ) {
            testType = context.getString( R.string.button_all_tests );
            score.setText( medScore + "/" + usageScore );
        }
        if( testType.equals( "CUS" ) ) {
            testType = "Custom Tests";
            score.setText( "-" );
        }

        //format the result string
        try
        {
            // Slices the rest of the name at fixed widths 2, 3, 4, 2, 2 and the remainder, so
            // "abcdefghijklmno" becomes "ab cde fghi jk:lm:no". If slicing throws, the empty catch
            // skips setting title and time.
            String date = path.substring(3);
            String formattedDate=date.substring(0,2)+" "+date.substring(2,5)+" "+
                    date.substring(5,9)+" "+date.substring(9,11)+":"+date.substring(11,13)+":"+date.substring(13);


            title.setText(testType);
            resultTime.setText(formattedDate);
        }catch(Exception e) {

        }
        return v;
    }



}

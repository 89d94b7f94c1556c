/*
 * Reads a benchmark results XML file and shows it as an expandable list. loadResults parses the
 * file into a two-level ResultGroup tree under rootResult. It keeps only the enabled subtests
 * found at child positions 1 and 3, and relabels them and their entries from string resources.
 * buildGroups and buildSubgroups flatten that tree into parallel lists of maps for
 * DetailedResultsAdapter, and showResults expands every group. onCreate may redirect the file path
 * from an intent extra before loading.
 */
package com.briverix.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.briverix.R;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ResultsDetailed extends Activity {
	private ExpandableListView listView;
	private ExpandableListAdapter adapter;
	/**
	 * Default location, replaced in onCreate when RESULT_FOLDER_PATH is supplied.
	 */
	private String resultsPath = "/MobileXPRT/mobilexprt_results.xml";
	private ResultGroup rootResult;
	/**
	 * str holds the current subtest's enabled text; str1 keeps the value seen at child position 1.
	 */
	private String str,str1;
	
	/**
	 * Maps a raw child-node position to a label. Elements alternate with whitespace text nodes, so
	 * they sit at odd positions and (i-1)/2 gives the element's ordinal, e.g. i=5 gives 2. For ty
	 * 1, ordinals 1 to 4 get their own strings and others keep apply_photo_effects. For any other
	 * ty, ordinals 0 to 4 map to the scroll and zoom labels and others to list_scroll.
	 */
	private String subtitleFor(int ty, int i) {
		int index = (i-1)/2;
			int id = R.string.apply_photo_effects;
			if (ty==1) {
				switch (index) {
				case 1:
					id = R.string.create_photo_collages;
					break;
				case 2:
					id = R.string.create_slideshow;
					break;
				case 3:
					id = R.string.encrypt_personal_content;
					break;
				case 4:
					id = R.string.detect_faces_to_organize_photos;
					break;
				}
			} else {
				switch (index) {
				case 0:
					id = R.string.list_scroll;
					break;
				case 1:
					id = R.string.grid_scroll;
					break;
				case 2:
					id = R.string.gallery_scroll;
					break;
				case 3:
					id = R.string.browser_scroll;
					break;
				case 4:
					id = R.string.zoom_and_pinch;
					break;
				default:
					id = R.string.list_scroll;
					break;
				}
			}
			return getApplicationContext().getString(id);
	}

	/**
	 * Any read or parse failure shows a toast and returns with rootResult empty, so the screen
	 * shows no groups. A missing element in the second stage throws, is caught with a toast, and
	 * keeps the groups added so far.
	 */
	private void loadResults() {
		rootResult = new ResultGroup(this);
		Document doc=null;
		try {
			URL url = new URL("file://"+resultsPath);
			DocumentBuilderFactory dBF=DocumentBuilderFactory.newInstance();
			DocumentBuilder builder=dBF.newDocumentBuilder();
			InputStream in = url.openStream();
			try {
				doc=builder.parse(new InputSource(in));
			} finally {
				in.close();
			}
			doc.getDocumentElement().normalize();
		} catch (Exception e1) {
			Toast.makeText(getApplicationContext(), "Error in fetching results", Toast.LENGTH_SHORT).show();
			e1.printStackTrace();
			return;
		}
		try {
			// Only the first <test> is used; getElementsByTagName searches all descendants in
			// document order, so each item(0) is the first match anywhere below it.
			NodeList rootList=doc.getElementsByTagName("test");
			Element element = (Element) rootList.item(0);
			NodeList rootName=element.getElementsByTagName("name");
			Element rootNameE=(Element) rootName.item(0);
			String name = rootNameE.getTextContent();
			rootResult.title = name;
			NodeList scoreE=element.getElementsByTagName("score");
			Element rootScoreE=(Element) scoreE.item(0);
			String rootScore_T=rootScoreE.getTextContent();
			rootResult.subtitle = rootScore_T;
			NodeList rootUnits=element.getElementsByTagName("units");
			Element rootUnitsE=(Element) rootUnits.item(0);
			String rootUnits_T=rootUnitsE.getTextContent();
			rootResult.units = rootUnits_T;
			// getChildNodes includes text nodes, so i counts every node and not only elements.
			NodeList testsList = ((Element)(element.getElementsByTagName("subtests").item(0))).getChildNodes();
			int testsNum=testsList.getLength();
			for (int i=0; i<testsNum; i++) {
				ResultGroup _firstChild= new ResultGroup(this);
				// Whitespace text nodes are skipped.
				if(testsList.item(i).getNodeType()==Node.ELEMENT_NODE) {
					element = (Element)(testsList.item(i));
					NodeList enabledE=element.getElementsByTagName("enabled");
					Element enabledE_El=(Element) enabledE.item(0);
					str=enabledE_El.getTextContent();
					if(i == 1){
						str1=enabledE_El.getTextContent();
					}
					// Only positions 1 and 3 are shown, and only when their enabled text is
					// exactly "true"; other subtests are skipped.
					if (((i == 3) && str.equals("true")) || ((i == 1) && str1.equals("true"))){
					NodeList nameE=element.getElementsByTagName("name");
					Element nameE_El=(Element) nameE.item(0);
					String nameE_T=nameE_El.getTextContent();
					if (i==1) nameE_T = getApplicationContext().getString(R.string.overall_score_string);
					else if (i==3) nameE_T = getApplicationContext().getString(R.string.button_ux_tests);
					_firstChild.title = nameE_T;
					NodeList scoreE1=element.getElementsByTagName("score");
					Element scoreE_El=(Element) scoreE1.item(0);
					String scoreE_T=scoreE_El.getTextContent();
					// A score of "0" is shown as "-".
					if (scoreE_T.equals("0")) scoreE_T = "-";
					_firstChild.subtitle = scoreE_T;
					NodeList unitsE=element.getElementsByTagName("units");
					Element unitsE_El=(Element) unitsE.item(0);
					String unitsE_T=unitsE_El.getTextContent();
					_firstChild.units = unitsE_T;
					NodeList subTestsList = ((Element)(element.getElementsByTagName("subtests").item(0))).getChildNodes();
					int subtestsNum=subTestsList.getLength();
					for (int j=0; j<subtestsNum; j++) {
						ResultGroup _secondChild= new ResultGroup(this);
						if(subTestsList.item(j).getNodeType()==Node.ELEMENT_NODE) {
							element = (Element)(subTestsList.item(j));
							NodeList nameList=element.getElementsByTagName("name");
							Element name_El=(Element) nameList.item(0);
							String name_T=name_El.getTextContent();
							// The name read from the XML is replaced by the label from
							// subtitleFor, using the group position i and the child position j.
							name_T = subtitleFor(i, j); 
							_secondChild.title = name_T;
							NodeList score=element.getElementsByTagName("score");
							Element score_El=(Element) score.item(0);
							String score_T=score_El.getTextContent();
							if (score_T.equals("0")) score_T = "-";
							_secondChild.subtitle = score_T;
							NodeList units=element.getElementsByTagName("units");
							Element units_El=(Element) units.item(0);
							String units_T=units_El.getTextContent();
							// "seconds" is shortened to "s" for child rows; group units are kept
							// as written.
							if (units_T.equals("seconds")) units_T = "s";
							_secondChild.units = units_T;
							_firstChild.children.add(_secondChild);
						}
					}
					rootResult.children.add(_firstChild);
					}
				}
			} 
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "Error in parsing results", Toast.LENGTH_SHORT).show();
		}
		return;
	}

	/**
	 * Returns one map per top-level group with keys grName, grScore and grUnits, in rootResult
	 * order.
	 */
	private List buildGroups() {

		List firstLevel = new ArrayList();
		for (int index = 0; index < rootResult.children.size(); index++) {
			HashMap curGroupMap = new HashMap();
			ResultGroup rG= (ResultGroup) rootResult.children.get(index);
			curGroupMap.put("grName", rG.title);
			curGroupMap.put("grScore", rG.subtitle);
			curGroupMap.put("grUnits", rG.units);
			firstLevel.add(curGroupMap);
		}
		return firstLevel;
	}

	/**
	 * Returns one list per group, in the same order as buildGroups, so group k's rows sit at index
	 * k. Scores get a space and units appended, e.g. "20.0" with "s" gives "20.0 s", while "-"
	 * stays bare.
	 */
	private List buildSubgroups() {

		List secondLevel = new ArrayList();
		for (int index = 0; index < rootResult.children.size(); index++) {
			ResultGroup rG= (ResultGroup) rootResult.children.get(index);
			List secondLevelChildren = new ArrayList();
			ArrayList children = rG.children;
			for (int i = 0; i < children.size(); i++) {
				ResultGroup _child= (ResultGroup) children.get(i);
				HashMap curChildMap = new HashMap();
				curChildMap.put("chName", _child.title);		
				if (_child.subtitle.equals("-")) curChildMap.put("chScore", _child.subtitle);
				else curChildMap.put("chScore", _child.subtitle +	" "+ _child.units);
				curChildMap.put("rgb","");		
				secondLevelChildren.add(curChildMap);
			}
			secondLevel.add(secondLevelChildren);
		}
		return secondLevel;
	}

	void showResults() {
		try {
			setContentView(R.layout.xprt_results_layout);
			listView=(ExpandableListView) findViewById(R.id.elv);
			// Only grName/grScore and chName/chScore are bound to views; grUnits and rgb are
			// unused by this mapping.
			adapter= new DetailedResultsAdapter(this, this, buildGroups(), R.layout.xprt_results_detailed_subgroup,
					new String[] {"grName", "grScore"}, new int[] { R.id.group_name, R.id.group_score },
					buildSubgroups(), R.layout.xprt_results_detailed_subtests,
					new String[] {"chName", "chScore"}, new int[] { R.id.grp_child, R.id.grp_child_score });
			listView.setAdapter(adapter);
			// Every group is expanded so all subtest rows are visible at once.
			for(int j=0; j < (rootResult.children.size()); j++)
				listView.expandGroup(j);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		PackageManager manager = this.getPackageManager();
		try {
			manager.getPackageInfo(this.getPackageName(), 0);
			this.setTitle(" " + getString(R.string.tab_2));
		} catch (PackageManager.NameNotFoundException e) {
			this.setTitle(getString(R.string.app_name));
		}
		Intent intent = getIntent();
    // When given, the folder path replaces the default and the file name is appended to it.
    String resultFolderPath = intent.getStringExtra("RESULT_FOLDER_PATH");
    if (resultFolderPath != null) {
    	resultsPath = resultFolderPath + "/mobilexprt_results.xml";
    }
		loadResults();
		showResults();  
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}

/*
 * Turns the data array of a response into a list of Company objects.
 */
package mobi.ixtevan.raylibrary.comm.handlers;

import java.util.ArrayList;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.object.Company;

public class CompaniesHandler extends BaseHandler {

    private ArrayList<Company> companies;


    public CompaniesHandler() {
        super();
        // Created once; each success appends to it, so reusing the handler keeps companies from
        // earlier responses.
        companies = new ArrayList<>();
    }

    @Override
    public void handleSuccess(JSONObject response) throws Exception {
        super.handleSuccess(response);

        // list of companies
        JSONArray companiesJA = this.response.getJSONArray("data");
        for (int i=0; i < companiesJA.length(); i++) {
            JSONObject companyJO = companiesJA.getJSONObject(i);
            Company company = new Company(companyJO);
            companies.add(company);
        }
    }

    public ArrayList<Company> getCompanies() {
        return companies;
    }
}

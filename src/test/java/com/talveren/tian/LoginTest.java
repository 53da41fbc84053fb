package com.talveren.tian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.talveren.tian.proposal.activity.LoginActivity;
import com.talveren.tian.proposal.activity.MainActivity;
import com.talveren.tian.proposal.utils.SharedPrefsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Before
    public void setUp() throws Exception {
        Stub.start();
    }

    @After
    public void tearDown() {
        Stub.stop();
    }

    @Test
    public void signInFillsOrganisationsAndOpensTheForm() throws Exception {
        MainActivity main = Stub.signIn("wangwu", "wang@2026");
        assertEquals("制造部", LoginActivity.DepartmentName);
        assertEquals("钣金车间", LoginActivity.GroupName);
        assertEquals(4, LoginActivity.departmentNameArray.length);
        assertEquals(4, LoginActivity.sectionIDArray.length);
        assertEquals("姓名:王五", ((TextView) main.findViewById(R.id.txtName)).getText().toString());
        assertEquals("wang@2026", SharedPrefsUtil.getValue(RuntimeEnvironment.getApplication(), "PASSWORD", ""));
    }
}

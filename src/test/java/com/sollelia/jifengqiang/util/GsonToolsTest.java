package com.sollelia.jifengqiang.util;

import static org.junit.Assert.assertEquals;

import com.sollelia.jifengqiang.model.BannersEntity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GsonToolsTest {

    @Test
    public void fromJsonListGivesObjectsOfTheClass() {
        List<BannersEntity> list = GsonTools.fromJsonList("[{\"id\":3,\"url\":\"u\"}]", BannersEntity.class);
        BannersEntity first = list.get(0);
        assertEquals(3, first.getId());
        assertEquals("u", first.getUrl());
    }
}

-- Stand-in for the app's MS SQL Server stored procedures (test scope only).
-- This file stands in for the server's data: a small seed loaded after schema.sql when the
-- stand-in database is first opened, and again by StandInDriver.reset(name).
--
-- Seed user (log in with mobile + password):
--   id 1, user name 'demo', password 'demo123', mobile 1 '0999000111', e-mail 'demo@example.com',
--   one address (id 1), one free order left (its next Payment gets type 'fofoAI').
--
-- Stores: 1 and 3 are open all day ('00:00'..'24:00'); 2 is never open ('00:00'..'00:00', so it is
-- 'closed' whatever the time); 4 is open all day and not rated yet.

INSERT INTO main_sections (id, name, image) VALUES
    (1, 'Restaurants', '~/Images/Sections/restaurants.png'),
    (2, 'Groceries',   '~/Images/Sections/groceries.png'),
    (3, 'Pharmacies',  '~/Images/Sections/pharmacies.png');

INSERT INTO brands (id, main_id, name, image) VALUES
    (1, 1, 'Pizza Town',   '~/Images/Brands/pizza_town.png'),
    (2, 1, 'Burger Hub',   '~/Images/Brands/burger_hub.png'),
    (3, 2, 'Fresh Market', '~/Images/Brands/fresh_market.png'),
    (4, 3, 'Health Plus',  '~/Images/Brands/health_plus.png');

INSERT INTO stores (id, brand_id, name, image, open_time, close_time, days, rating2, raters) VALUES
    (1, 1, 'Pizza Town Downtown',  '~/Images/Stores/pizza_town_downtown.png', '00:00', '24:00', '1234567', 8.0, 4),
    (2, 2, 'Burger Hub Night',     '~/Images/Stores/burger_hub_night.png',    '00:00', '00:00', '56',      6.0, 2),
    (3, 3, 'Fresh Market Central', '~/Images/Stores/fresh_market.png',        '00:00', '24:00', '123456',  9.0, 1),
    (4, 4, 'Health Plus Pharmacy', '~/Images/Stores/health_plus.png',         '00:00', '24:00', '1234567', 0.0, 0);

INSERT INTO sub_categories (id, store_id, name, image) VALUES
    (1, 1, 'Pizzas',   '~/Images/SubCategories/pizzas.png'),
    (2, 1, 'Drinks',   '~/Images/SubCategories/drinks.png'),
    (3, 2, 'Burgers',  '~/Images/SubCategories/burgers.png'),
    (4, 3, 'Fruits',   '~/Images/SubCategories/fruits.png'),
    (5, 3, 'Dairy',    '~/Images/SubCategories/dairy.png'),
    (6, 4, 'Vitamins', '~/Images/SubCategories/vitamins.png');

-- Product 4 has no price yet (0); product 3 has no description ('').
INSERT INTO products (id, sub_id, name, price, image_name, image_ext, description) VALUES
    (1, 1, 'Margherita Pizza',      12000, 'margherita',     '.jpg', 'Tomato, mozzarella and basil.'),
    (2, 1, 'Pepperoni Pizza',       15000, 'pepperoni',      '.jpg', 'Pepperoni and mozzarella.'),
    (3, 2, 'Cola',                   1500, 'cola',           '.png', ''),
    (4, 2, 'Orange Juice',              0, 'orange_juice',   '.png', 'Freshly squeezed.'),
    (5, 3, 'Classic Burger',         9000, 'classic_burger', '.jpg', 'Beef, lettuce and tomato.'),
    (6, 4, 'Apples 1 kg',            3000, 'apples',         '.jpg', 'Red apples.'),
    (7, 5, 'Milk 1 L',               2000, 'milk',           '.png', 'Full-cream milk.'),
    (8, 6, 'Vitamin C Tablets',      5000, 'vitamin_c',      '.png', 'Twenty effervescent tablets.'),
    (9, 1, 'Chef''s Special Pizza', 18000, 'chefs_special',  '.jpg', 'The chef''s choice of toppings.');

INSERT INTO ads (id, store_id, title, image, slider, sort_order) VALUES
    (1, 1, 'Pizza week',         '~/Images/Ads/pizza_week.png',   1, 1),
    (2, 3, 'Fresh fruit',        '~/Images/Ads/fresh_fruit.png',  1, 2),
    (3, 2, 'Late-night burgers', '~/Images/Ads/late_burgers.png', 1, 3);

INSERT INTO users (id, user_name, password, email, user_type, phone1, phone2, phone, gender,
                   birth_year, birth_month, birth_day, online, free_orders) VALUES
    (1, 'demo', 'demo123', 'demo@example.com', 'U', '0999000111', '', '0111222333', 'male',
     1990, 5, 17, 0, 1);

INSERT INTO addresses (id, user_id, aria, street, floor) VALUES
    (1, 1, 'Old Town', 'Main Street 5', 'Second floor');

-- The demo user is one of store 1's four raters (4 stars, stored as 8).
INSERT INTO store_ratings (id, store_id, user_id, comment, rating2) VALUES
    (1, 1, 1, '', 8);
